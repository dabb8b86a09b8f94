/*
 * Lists stored scanned codes newest first, showing a date header on a row only when its day
 * differs from the row above. Tapping a row whose value is a web address opens it. The OK button
 * and back hand control to HomeGroup.group. The clear button deletes every stored code through
 * ORMLite and then goes back.
 */
package com.dralevik.iguatemi.jk.phone;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.dralevik.iguatemi.jk.db.DbHelper;
import com.dralevik.iguatemi.jk.db.QrCode;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ListaQrcodesActivity extends Activity {

	DbHelper db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estacionamento_lista);
		
		ListView l = (ListView) findViewById(R.id.estacionamento_lista);
		
		db = new DbHelper(this);

		// Sorted newest first by the "data" text column; the header logic below relies on this
		// order so that rows from the same day sit next to each other.
		Cursor c = db.getReadableDatabase().query("qr_code",
				new String[] { "_id", "valor", "data" }, null, null, null,
				null, "data desc");

		// The activity deactivates, requeries and closes the cursor along with its own lifecycle.
		startManagingCursor(c);

		SimpleCursorAdapter sca = new SimpleCursorAdapter(this, R.layout.list_item_qrcode,
				c, new String[] { "data", "valor" }, new int[] {
						R.id.list_item_data, R.id.list_item_valor });

		sca.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

			public boolean setViewValue(View aView, Cursor aCursor,
					int aColumnIndex) {
				// Web addresses are shown as is; anything else gets the parking label prefix and
				// has its newlines removed, e.g. "A12\n" becomes the label followed by " A12".
				if (aColumnIndex == aCursor.getColumnIndex("valor")) {
					String valor = aCursor.getString(aColumnIndex);
					if (valor.startsWith("http://")
							|| valor.startsWith("https://")) {
						((TextView) aView).setText(valor);
					} else {
						((TextView) aView).setText(getString(R.string.estacionamento_label) + " " + valor.replace("\n", ""));
					}
					return true;
				} else if (aColumnIndex == aCursor.getColumnIndex("data")) {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat human = new SimpleDateFormat("dd/MM/yyyy");
					Date data;
					try {
						data = sdf.parse(aCursor.getString(aColumnIndex));
						// Time fields are zeroed so only the day is compared: entries at 09:00 and
						// 18:30 on the same day compare equal.
						data.setHours(0);
						data.setMinutes(0);
						data.setSeconds(0);
						// o cabeçalho do dia depende da linha anterior, não da última desenhada
						Date current_date = null;
						// Reads the previous row to decide on the header; on the first row this
						// fails, current_date stays null and the header is shown.
						if (aCursor.moveToPrevious()) {
							current_date = sdf.parse(aCursor.getString(aColumnIndex));
							current_date.setHours(0);
							current_date.setMinutes(0);
							current_date.setSeconds(0);
						}
						// Returns the cursor to the row being bound; after a failed moveToPrevious
						// on row 0 the cursor sits before the first row, so this also restores it.
						aCursor.moveToNext();
						if (current_date == null || data.compareTo(current_date) != 0) {
							((TextView) aView).setText(human.format(data));
							aView.setVisibility(View.VISIBLE);
						} else {
							// Same day as the row above, so the date view is hidden and the row
							// falls under the earlier header.
							aView.setVisibility(View.GONE);
						}
						return true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returned even when parsing fails, so the adapter does not write the raw
					// timestamp text.
					return true;

				}
				return false;
			}
		});

		l.setAdapter(sca);
		l.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> aParent, View aView,
					int aPosition, long aId) {
				// The adapter gives back its cursor moved to the tapped row; values that are not
				// web addresses do nothing.
				Cursor item = (Cursor) aParent.getItemAtPosition(aPosition);
				String valor = item.getString(item.getColumnIndex("valor"));
				if (valor.startsWith("http://")
						|| valor.startsWith("https://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(valor));
					startActivity(intent);
				}
			}
		});

		findViewById(R.id.estacionamento_ok).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View aV) {
						HomeGroup.group.back();
					}
				});
		findViewById(R.id.estacionamento_limpar).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View aV) {
						DbHelper dbh = new DbHelper(getParent());
						ConnectionSource connectionSource = new AndroidConnectionSource(dbh);
						try {
							Dao<QrCode, Long> qrcodeDao = DaoManager
									.createDao(connectionSource, QrCode.class);
							// Deletes every stored code and leaves the screen; on an error the
							// screen stays, and the helper is closed below either way.
							qrcodeDao.delete(qrcodeDao.queryForAll());
							HomeGroup.group.back();
						} catch (Exception e) {
							e.printStackTrace();
						}
						dbh.close();
					}
				});
	}

	@Override
	public void onBackPressed() {
		HomeGroup.group.back();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Closes the helper that backs the list cursor.
		db.close();
	}
}
