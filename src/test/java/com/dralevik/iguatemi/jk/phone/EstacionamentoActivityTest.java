/*
 * Exercises the parking screen: spots read from scanned codes, links opened from them, the floor
 * colour, the home button's label and the code history. escanear makes a scanner resolvable, lets
 * the app start it and hands back the result. guardar writes rows straight into qr_code, and
 * evento reads the last tracked event from the log.
 */
package com.dralevik.iguatemi.jk.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevik.iguatemi.jk.db.DbHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EstacionamentoActivityTest {

	/** The Barcode Scanner app answers the scan with valor (null: cancelled), as the platform hands it to the home tab. */
	private static void escanear(String valor) {
		// Registering a match for the scan intent lets the app find an activity to start.
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "CaptureActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
		App.clicar(R.id.estacionamento_arts);
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// receiveResult finds the request code from the intent the app started, so the popped scan
		// intent must be passed back.
		shadowOf((Activity) HomeGroup.group).receiveResult(scan, valor == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				valor == null ? null : new Intent().putExtra("SCAN_RESULT", valor));
		App.esperar();
	}

	private static String evento() {
		List<ShadowLog.LogItem> eventos = ShadowLog.getLogsForTag("GoogleAnalyticsTracker");
		return eventos.get(eventos.size() - 1).msg;
	}

	private static void guardar(String valor, String data) {
		DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
		db.getWritableDatabase().execSQL("insert into qr_code (valor, data, link) values (?, ?, ?)", new Object[] { valor, data, valor.startsWith("http") ? 1 : 0 });
		db.close();
	}

	private static int visivel(int id) {
		return App.atual().findViewById(id).getVisibility();
	}

	private static int cor() {
		return ((TextView) App.atual().findViewById(R.id.estacionamento_piso)).getCurrentTextColor();
	}

	@Test
	public void scannedSpotIsShownOnParkingAndHomeThenDeleted() throws Exception {
		App.iniciar();
		App.clicar(R.id.btnEstacionamento);
		// Before any scan only the loading view shows; the plate and the history button stay
		// hidden.
		assertEquals(View.GONE, visivel(R.id.estacionamento_placa));
		assertEquals(View.VISIBLE, visivel(R.id.estacionamento_carregando));
		assertEquals(View.GONE, visivel(R.id.estacionamento_ultimos));

		// The first line becomes the floor and the second the spot.
		escanear("PISO 2\nA 15");
		assertEquals("PISO 2", App.texto(R.id.estacionamento_piso));
		assertEquals("A 15", App.texto(R.id.estacionamento_vaga));
		assertEquals(0xff0ab6d8, cor());
		assertEquals(View.VISIBLE, visivel(R.id.estacionamento_placa));
		assertEquals(View.VISIBLE, visivel(R.id.estacionamento_ultimos));
		// The logged event ends with the action, the scanned text as label and the value 0.
		assertTrue(evento().endsWith("jk-iguatemi qrcode_vaga PISO 2\nA 15 0"));

		escanear("http://localhost:8080/promocao.html");
		assertEquals("http://localhost:8080/promocao.html", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		assertTrue(evento().endsWith("qrcode_link http://localhost:8080/promocao.html 0"));
		// A scanned link opens through a view intent without replacing the stored spot.
		assertEquals("PISO 2", App.texto(R.id.estacionamento_piso));
		escanear(null);
		// Cancelling stores nothing, so the spot and the link are the only rows.
		assertEquals(2, App.linhas("qr_code"));

		App.clicar(R.id.estacionamento_ok);
		Spanned botao = (Spanned) ((Button) App.atual().findViewById(R.id.btnEstacionamento)).getText();
		// The newline becomes a space on the home button, and the span covers just the spot text
		// after the label.
		assertEquals("PARKING PISO 2 A 15", botao.toString());
		ForegroundColorSpan vermelho = botao.getSpans(0, botao.length(), ForegroundColorSpan.class)[0];
		assertEquals(0xffff0000, vermelho.getForegroundColor());
		assertEquals("PISO 2 A 15", botao.subSequence(botao.getSpanStart(vermelho), botao.getSpanEnd(vermelho)).toString());

		App.clicar(R.id.btnEstacionamento);
		App.clicar(R.id.estacionamento_apagar);
		assertTrue(App.atual() instanceof HomeActivity);
		assertEquals("PARKING", App.texto(R.id.btnEstacionamento));
		// Deleting removes only the spot; the link row stays.
		assertEquals(1, App.linhas("qr_code"));
	}

	@Test
	public void floorColourComesFromTheFloorNumber() throws Exception {
		App.iniciar();
		App.clicar(R.id.btnEstacionamento);
		EstacionamentoActivity estacionamento = (EstacionamentoActivity) App.atual();
		String[] vagas = { "PISO 1\nA", "PISO 3\nC", "TÉRREO\nD", "VAGA 12" };
		int abertos = App.bancosAbertos();
		int[] cores = { 0xfffbb519, 0xff35b55e, 0xfffbb519, 0xff0ab6d8 };
		for (int i = 0; i < vagas.length; i++) {
			// Each row gets a later day than the one before, so onResume shows it as the newest.
			guardar(vagas[i], "2011-12-0" + (i + 1) + " 10:00:00");
			estacionamento.onResume();
			// PISO 1 and TÉRREO share a colour, and VAGA 12, with no floor line, gets the colour
			// PISO 2 showed in the first test.
			assertEquals(vagas[i], cores[i], cor());
		}
		// Four onResume calls leave no extra database open.
		assertEquals(abertos, App.bancosAbertos());
		assertEquals("VAGA 12", App.texto(R.id.estacionamento_piso));
		// A value with no newline fills the floor field and leaves the spot empty.
		assertEquals("", App.texto(R.id.estacionamento_vaga));
	}

	@Test
	public void qrHistoryNewestFirstByDayOpensLinksAndClears() throws Exception {
		App.iniciar();
		guardar("PISO 1\nA 1", "2011-12-01 10:00:00");
		guardar("http://localhost:8080/a.html", "2011-12-02 09:00:00");
		guardar("PISO 2\nB 2", "2011-12-02 10:00:00");
		App.clicar(R.id.btnEstacionamento);
		App.clicar(R.id.estacionamento_ultimos);
		ListView lista = (ListView) App.atual().findViewById(R.id.estacionamento_lista);
		String linhas = "";
		View linha = null;
		// Reusing one row view in the order 0, 1, 2, 1, 0 checks that a recycled row resets its
		// date header, which shows only on the first row of each day.
		for (int i : new int[] { 0, 1, 2, 1, 0 }) {
			linha = lista.getAdapter().getView(i, linha, lista);
			TextView data = (TextView) linha.findViewById(R.id.list_item_data);
			linhas += (data.getVisibility() == View.VISIBLE ? data.getText() + " " : "")
					+ ((TextView) linha.findViewById(R.id.list_item_valor)).getText() + ";";
		}
		// Rows are newest first. The link shares its day with the newer spot, so it has no header,
		// and spot rows lose their newline behind a SPOT: prefix.
		assertEquals("02/12/2011 SPOT: PISO 2B 2;http://localhost:8080/a.html;01/12/2011 SPOT: PISO 1A 1;http://localhost:8080/a.html;"
				+ "02/12/2011 SPOT: PISO 2B 2;", linhas);

		App.tocarItem(R.id.estacionamento_lista, 1);
		assertEquals("http://localhost:8080/a.html", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		App.clicar(R.id.estacionamento_limpar);
		assertEquals(0, App.linhas("qr_code"));
		// Clearing empties the table but stays on the parking screen.
		assertTrue(App.atual() instanceof EstacionamentoActivity);
	}
}
