/*
 * Shows the cinema schedule for one weekday as a list. The list comes from a SQLite join of
 * sessao, filme and sala, grouped to one row per film. onCreate runs Atualizar.cinema on a worker
 * thread, then posts back to the UI thread to show the sessions still ahead today and dismiss the
 * progress dialog. The sort buttons change the ORDER BY held in ord and redraw with the saved dia
 * and horario. The weekday buttons pick a day starting at 06:00 and keep one button highlighted
 * through selected_button. The view binder fills each row's times and rooms with extra per-film
 * queries that reuse the same where clause, and tapping a row opens FilmeActivity with that film's
 * id.
 */
package com.dralevik.iguatemi.jk.phone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dralevik.iguatemi.jk.db.DbHelper;
import com.dralevik.iguatemi.jk.util.Atualizar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CinemaActivity extends Activity {
	/**
	 * Built during field initialisation on the UI thread, so Runnables posted to it from the
	 * worker thread run where views may be touched.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialog progressDialog;
	/**
	 * Used as the ORDER BY of the main query; the aggregate is valid there because that query
	 * groups by filme._id, so films sort by their earliest matching session.
	 */
	private String ord = "min(sessao.horario)";
	/**
	 * Highlighted weekday button, null until one is pressed; each day button clears the previous
	 * one through this reference.
	 */
	private Button selected_button;
	/**
	 * dia and horario hold the last day and cutoff shown, saved by mostraProgramacao(int, String),
	 * so the sort buttons and resume() can redraw the same view.
	 */
	private int dia;
	private String horario;
	DbHelper db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cinema);

		db = new DbHelper(this);
		// The dialog uses the parent activity as its context, so this screen must run inside a
		// parent activity.
		progressDialog = ProgressDialog.show(this.getParent(), "", "Buscando programação...");

		new Thread(new Runnable() {
			public void run() {
				try {
					// Runs off the UI thread; the list is only built after the post below.
					Atualizar.cinema(getApplicationContext());

					mHandler.post(new Runnable() {
						public void run() {
							mostraProgramacao();
							progressDialog.dismiss();
						}
					});
				} catch (Exception e) {
					// When the call throws, nothing is posted, so the list is not filled and the
					// dialog stays up.
					e.printStackTrace();
				}
			}
		}).start();

		final Button bt_ord_filme = (Button) findViewById(R.id.bt_ord_filme);
		final Button bt_ord_horario = (Button) findViewById(R.id.bt_ord_horario);
		bt_ord_horario.setSelected(true);

		bt_ord_filme.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The English title column is used for ordering only when the device language's
				// ISO 639-2 code is "eng".
				if ("eng".equals(Locale.getDefault().getISO3Language())) {
					ord = "filme.titulo_en";
				} else {
					ord = "filme.titulo";
				}

				bt_ord_filme.setSelected(true);
				bt_ord_horario.setSelected(false);

				mostraProgramacao(dia, horario);
			}
		});

		bt_ord_horario.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				ord = "min(sessao.horario)";

				bt_ord_filme.setSelected(false);
				bt_ord_horario.setSelected(true);

				mostraProgramacao(dia, horario);
			}
		});

		Button bt_proximas = (Button) findViewById(R.id.cinemaBtProximas);
		bt_proximas.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Shows today's sessions from the current time; the previously chosen day button
				// is unhighlighted, although selected_button still refers to it.
				if (selected_button != null) {
					selected_button.setSelected(false);
				}

				mostraProgramacao();
			}
		});

		Button bt_dom = (Button) findViewById(R.id.btDom);
		bt_dom.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (selected_button != null) {
					selected_button.setSelected(false);
				}

				// The same select-and-show steps repeat for each of the seven day buttons, each
				// passing its Calendar weekday constant.
				selected_button = (Button) v;
				selected_button.setSelected(true);

				mostraProgramacao(Calendar.SUNDAY);
			}
		});

		Button bt_seg = (Button) findViewById(R.id.btSeg);
		bt_seg.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (selected_button != null) {
					selected_button.setSelected(false);
				}

				selected_button = (Button) v;
				selected_button.setSelected(true);

				mostraProgramacao(Calendar.MONDAY);
			}
		});

		Button bt_ter = (Button) findViewById(R.id.btTer);
		bt_ter.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (selected_button != null) {
					selected_button.setSelected(false);
				}

				selected_button = (Button) v;
				selected_button.setSelected(true);

				mostraProgramacao(Calendar.TUESDAY);
			}
		});

		Button bt_qua = (Button) findViewById(R.id.btQua);
		bt_qua.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (selected_button != null) {
					selected_button.setSelected(false);
				}

				selected_button = (Button) v;
				selected_button.setSelected(true);

				mostraProgramacao(Calendar.WEDNESDAY);
			}
		});

		Button bt_qui = (Button) findViewById(R.id.btQui);
		bt_qui.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (selected_button != null) {
					selected_button.setSelected(false);
				}

				selected_button = (Button) v;
				selected_button.setSelected(true);

				mostraProgramacao(Calendar.THURSDAY);
			}
		});

		Button bt_sex = (Button) findViewById(R.id.btSex);
		bt_sex.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (selected_button != null) {
					selected_button.setSelected(false);
				}

				selected_button = (Button) v;
				selected_button.setSelected(true);

				mostraProgramacao(Calendar.FRIDAY);
			}
		});

		Button bt_sab = (Button) findViewById(R.id.btSab);
		bt_sab.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (selected_button != null) {
					selected_button.setSelected(false);
				}

				selected_button = (Button) v;
				selected_button.setSelected(true);

				mostraProgramacao(Calendar.SATURDAY);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes the helper opened in onCreate; the binder queries and the managed cursors all
		// read through it.
		db.close();
	}

	@Override
	public void onBackPressed() {
		HomeGroup.group.back();
	}

	public void resume() {
		// Redraws with the saved day, cutoff and current ord.
		mostraProgramacao(dia, horario);
	}

	private void mostraProgramacao() {
		Calendar calendar = Calendar.getInstance();
		// Zero-padding matters because horario is compared as text: "09:05" sorts before "14:00",
		// but "9:05" would not; at 14:05 on a Tuesday this passes Calendar.TUESDAY and "14:05".
		String now = String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

		mostraProgramacao(calendar.get(Calendar.DAY_OF_WEEK), now);
	}

	private void mostraProgramacao(int dia) {
		// A chosen day lists the sessions after 06:00 rather than after the current time.
		mostraProgramacao(dia, "06:00");
	}

	private void mostraProgramacao(int dia, String horario) {
		this.dia = dia;
		this.horario = horario;

		String week_day = "";
		// Maps Calendar weekday constants 1 to 7 onto the names of the sessao flag columns; any
		// other value leaves week_day empty.
		switch (dia) {
		case Calendar.SUNDAY:
			week_day = "dom";
			break;
		case Calendar.MONDAY:
			week_day = "seg";
			break;
		case Calendar.TUESDAY:
			week_day = "ter";
			break;
		case Calendar.WEDNESDAY:
			week_day = "qua";
			break;
		case Calendar.THURSDAY:
			week_day = "qui";
			break;
		case Calendar.FRIDAY:
			week_day = "sex";
			break;
		case Calendar.SATURDAY:
			week_day = "sab";
			break;
		}

		Calendar calendar = Calendar.getInstance();
		// Days from today to the chosen weekday, wrapped forward: today Friday (6), chosen Monday
		// (2) gives -4 + 7 = 3 days ahead, and the same day gives 0.
		int dia_add = dia - calendar.get(Calendar.DAY_OF_WEEK);
		if (dia_add < 0) {
			dia_add += 7;
		}

		calendar.add(Calendar.DAY_OF_YEAR, dia_add);
		Date data = calendar.getTime();

		// The date pattern comes from a string resource, so the header format follows the app's
		// resources.
		SimpleDateFormat format = new SimpleDateFormat(getString(R.string.cinema_dia_mes));
		TextView cinemaData = (TextView) findViewById(R.id.cinemaData);
		cinemaData.setText(format.format(data));

		// The same filter is reused by both binder queries; the text comparison works because
		// times are "HH:MM".
		final String where = "sessao." + week_day + " = 1 and sessao.horario > '" + horario + "'";
		// Grouping by filme._id gives one row per film. sessao._id supplies the _id column the
		// cursor adapter needs, and sessao.filme_id sits at index 1, which the item click reads.
		Cursor cursor = db.getReadableDatabase().query("sessao join filme on (sessao.filme_id = filme._id) join sala on (sessao.sala_id = sala._id)", new String[] {
				"sessao._id", "sessao.filme_id", "filme.titulo", "filme.titulo_en", "sessao.horario", "sala.sala"

		}, where, null, "filme._id", null, ord);

		// filme_id is bound to the filme_sinopse view only so the binder receives it; the binder
		// leaves that view untouched.
		final SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.list_item_cinema, cursor, new String[] { "titulo", "horario", "sala", "filme_id"
		}, new int[] { R.id.filme_nome, R.id.filme_horarios, R.id.filme_sala, R.id.filme_sinopse
		});

		// Result columns are looked up by their bare names, without the table prefix used in the
		// projection.
		final int col_titulo = cursor.getColumnIndex("titulo");
		final int col_horario = cursor.getColumnIndex("horario");
		final int col_sala = cursor.getColumnIndex("sala");
		final int col_filme_id = cursor.getColumnIndex("filme_id");
		final int col_titulo_en = cursor.getColumnIndex("titulo_en");

		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				if (columnIndex == col_titulo) {
					TextView textView = (TextView) view;
					// Falls back to the Portuguese title when the English one is empty or holds
					// the literal text "null".
					if ("eng".equals(Locale.getDefault().getISO3Language()) && !"".equals(cursor.getString(col_titulo_en)) && !"null".equals(cursor.getString(col_titulo_en))) {
						textView.setText(cursor.getString(col_titulo_en).toUpperCase());
					} else {
						textView.setText(cursor.getString(columnIndex).toUpperCase());
					}

					return true;
				}

				if (columnIndex == col_horario) {
					// Runs one query per bound row. It groups this film's matching sessions by
					// room and joins each room's times with " | ", giving one line per room
					// ordered by room id and then earliest time.
					Cursor c = db.getReadableDatabase().query("sessao", new String[] { "group_concat(horario, ' | ') as horarios"
					}, "filme_id = ? and " + where, new String[] { Integer.toString(cursor.getInt(col_filme_id))
					}, "sala_id", null, "sala_id, min(horario)");

					ArrayList<String> arr = new ArrayList<String>();

					for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
						arr.add(c.getString(0).toUpperCase());
					}
					c.close();

					TextView textView = (TextView) view;
					textView.setText(TextUtils.join("\n", arr));

					return true;
				}

				if (columnIndex == col_sala) {
					// Uses the same grouping and ordering as the times query, so line n of the
					// room list matches line n of filme_horarios.
					Cursor c = db.getReadableDatabase().query("sessao join sala on (sessao.sala_id = sala._id)", new String[] { "sala.nome", "sala.sala"
					}, "filme_id = ? and " + where, new String[] { Integer.toString(cursor.getInt(col_filme_id))
					}, "sala_id", null, "sala_id, min(horario)");

					ArrayList<String> arr = new ArrayList<String>();

					for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
						arr.add(c.getString(0) + " " + c.getString(1));
					}
					c.close();

					TextView textView = (TextView) view;
					textView.setText(TextUtils.join("\n", arr));

					return true;
				}

				if (columnIndex == col_filme_id) {
					// Claiming the column keeps the film id out of the filme_sinopse view.
					return true;
				}

				return false;
			}
		});

		// Ties the cursor to the activity lifecycle instead of closing it here; each redraw adds
		// another managed cursor.
		startManagingCursor(cursor);

		final ListView programacao = (ListView) findViewById(R.id.cinemaProgramacao);
		programacao.setAdapter(adapter);

		programacao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is the adapter's cursor moved to the tapped row, so getLong(1) reads
				// sessao.filme_id.
				Cursor item = (Cursor) parent.getItemAtPosition(position);

				final Class<FilmeActivity> clazz = FilmeActivity.class;

				final Intent intent = new Intent(CinemaActivity.this, clazz);
				intent.putExtra("filme_id", item.getLong(1));
				Tabs.gotoView(intent, clazz, CinemaActivity.this);
			}
		});
	}
}
