/*
 * Shows the parking spot stored in the newest QrCode whose link is 0, read through ORMLite over
 * DbHelper. Each time the screen resumes, getVaga fetches that value and onResume splits it into a
 * floor line and a spot line. The plate is coloured by the floor number, and views are switched
 * between the plate and a loading image. The history button is also hidden when no QrCode row
 * exists at all. The buttons delete that newest code, go back, start a barcode scan hosted by
 * HomeGroup.group, or open ListaQrcodesActivity. Each database use opens its own DbHelper and
 * closes it afterwards.
 */
package com.dralevik.iguatemi.jk.phone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.dralevik.iguatemi.jk.db.DbHelper;
import com.dralevik.iguatemi.jk.db.QrCode;

import java.util.Scanner;

public class EstacionamentoActivity extends Activity {
	LinearLayout mPlaca;
	TextView mPiso;
	TextView mVaga;
	ImageView mCarregando;
	TextView mTitulo;
	View mBotoes;

	/**
	 * ARGB colour applied to the floor text and the spot background; it keeps its earlier value
	 * when the floor number is not 1, 2 or 3.
	 */
	int mCor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estacionamento);

		// The asset font is loaded on every create and applied only to the floor and spot texts.
		Typeface corbelTypeface = Typeface.createFromAsset(getAssets(), "fonts/Corbel Bold.ttf");
		mTitulo = (TextView) findViewById(R.id.estacionamento_titulo);
		mPlaca = (LinearLayout) findViewById(R.id.estacionamento_placa);
		mPiso = (TextView) findViewById(R.id.estacionamento_piso);
		mVaga = (TextView) findViewById(R.id.estacionamento_vaga);
		mCarregando = (ImageView) findViewById(R.id.estacionamento_carregando);
		mBotoes = findViewById(R.id.estacionamento_botoes);

		mPiso.setTypeface(corbelTypeface);
		mVaga.setTypeface(corbelTypeface);

		final Button bt_apagar = (Button) findViewById(R.id.estacionamento_apagar);
		bt_apagar.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The helper is closed after the delete even when the delete throws, since the
				// catch swallows the exception.
				DbHelper db = new DbHelper(EstacionamentoActivity.this.getParent());
				ConnectionSource connectionSource = new AndroidConnectionSource(db);

				try {
					Dao<QrCode, Long> qrcodeDao = DaoManager.createDao(connectionSource, QrCode.class);
					QueryBuilder<QrCode, Long> queryBuilder = qrcodeDao.queryBuilder();
					// Newest first by "data" with link 0, the same query as getVaga, so the code
					// removed is the one being shown.
					queryBuilder.orderBy("data", false);

					QrCode qrcode = qrcodeDao.queryForFirst(queryBuilder.where().eq("link", 0).prepare());
					if (qrcode != null) {
						qrcodeDao.delete(qrcode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				db.close();

				HomeGroup.group.back();
			}
		});

		Button bt_ok = (Button) findViewById(R.id.estacionamento_ok);
		bt_ok.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				HomeGroup.group.back();
			}
		});

		Button bt_arts = (Button) findViewById(R.id.estacionamento_arts);
		bt_arts.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Scanning is started on HomeGroup.group, so the scan result is delivered to that
				// activity rather than to this one.
				IntentIntegrator integrator = new IntentIntegrator(HomeGroup.group);
				integrator.initiateScan();
			}
		});

		Button bt_ultimos = (Button) findViewById(R.id.estacionamento_ultimos);
		bt_ultimos.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				final Class<ListaQrcodesActivity> clazz = ListaQrcodesActivity.class;
				final Intent intent = new Intent(EstacionamentoActivity.this, clazz);
				Tabs.gotoView(intent, clazz, EstacionamentoActivity.this);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		String vaga = getVaga();
		if (vaga != null) {
			// A two-line value is shown as floor and spot, for example "Piso 2\nA15" gives floor
			// "Piso 2" and spot "A15"; any lines after the second are ignored.
			if (vaga.indexOf("\n") > -1) {
				String[] vaga_detalhes = vaga.split("\n");
				mPiso.setText(vaga_detalhes[0].trim());
				mVaga.setText(vaga_detalhes[1].trim());

				// Splitting on non-digit runs reads the first number in the floor line, so "Piso
				// 2" yields 2.
				Scanner in = new Scanner(vaga_detalhes[0].trim()).useDelimiter("[^0-9]+");

				if (in.hasNextInt()) {
					int piso = in.nextInt();
					switch (piso) {
					case 1:
						mCor = 0xfffbb519;
						break;
					case 2:
						mCor = 0xff0ab6d8;
						break;
					case 3:
						mCor = 0xff35b55e;
						break;
					}

				} else {
					// A floor line with no digits gets the floor 1 colour.
					mCor = 0xfffbb519;
				}
			} else {
				// A single-line value is shown whole as the floor, with an empty spot.
				mPiso.setText(vaga);
				mVaga.setText("");
				mCor = 0xff0ab6d8;
			}

			mPiso.setTextColor(mCor);
			mVaga.setBackgroundColor(mCor);

			mTitulo.setVisibility(View.VISIBLE);
			mPlaca.setVisibility(View.VISIBLE);
			mCarregando.setVisibility(View.GONE);
			mBotoes.setVisibility(View.VISIBLE);
			findViewById(R.id.estacionamento_espacamento4).setVisibility(View.VISIBLE);
			findViewById(R.id.estacionamento_apagar).setVisibility(View.VISIBLE);
		} else {
			//Não tinha vaga
			mTitulo.setVisibility(View.GONE);
			mPlaca.setVisibility(View.GONE);
			// With no saved spot, the loading image replaces the plate; mBotoes keeps whatever
			// visibility it already had.
			mCarregando.setVisibility(View.VISIBLE);
			findViewById(R.id.estacionamento_apagar).setVisibility(View.GONE);
			findViewById(R.id.estacionamento_espacamento4).setVisibility(View.GONE);
		}

		DbHelper db = new DbHelper(this);
		ConnectionSource connectionSource = new AndroidConnectionSource(db);

		try {
			Dao<QrCode, Long> qrcodeDao = DaoManager.createDao(connectionSource, QrCode.class);
			QueryBuilder<QrCode, Long> queryBuilder = qrcodeDao.queryBuilder();

			// The query is unfiltered, so any stored code, whatever its link value, keeps the
			// history button visible.
			QrCode qrcode = qrcodeDao.queryForFirst(queryBuilder.prepare());
			if (qrcode == null) {
				//Não tem qrcodes guardados
				findViewById(R.id.estacionamento_ultimos).setVisibility(View.GONE);
				findViewById(R.id.estacionamento_espacamento3).setVisibility(View.GONE);
			} else {
				findViewById(R.id.estacionamento_ultimos).setVisibility(View.VISIBLE);
				findViewById(R.id.estacionamento_espacamento3).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
	}

	@Override
	public void onBackPressed() {
		HomeGroup.group.back();
	}

	/**
	 * Returns the valor of the newest code with link 0, or null when there is none or the query
	 * fails; finally closes the helper on every path, including the early return.
	 */
	private String getVaga() {
		DbHelper db = new DbHelper(this);
		ConnectionSource connectionSource = new AndroidConnectionSource(db);

		try {
			Dao<QrCode, Long> qrcodeDao = DaoManager.createDao(connectionSource, QrCode.class);
			QueryBuilder<QrCode, Long> queryBuilder = qrcodeDao.queryBuilder();
			queryBuilder.orderBy("data", false);

			QrCode qrcode = qrcodeDao.queryForFirst(queryBuilder.where().eq("link", 0).prepare());
			if (qrcode != null) {
				return qrcode.getValor();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

		return null;
	}
}
