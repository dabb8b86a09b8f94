/*
 * Checks the cinema screen reached from home: the date label, and sessions for a weekday button
 * sorted by time or by film. It also covers a film's page with its trailer and ticket intents, and
 * checks that opening that page leaves the count of open databases unchanged.
 */
package com.dralevik.iguatemi.jk.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CinemaActivityTest {

	/**
	 * Builds name/times/room; per row, asking the adapter for a fresh view each time.
	 */
	private static String programacao() {
		ListView lista = (ListView) App.atual().findViewById(R.id.cinemaProgramacao);
		String filmes = "";
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			View linha = lista.getAdapter().getView(i, null, lista);
			filmes += ((TextView) linha.findViewById(R.id.filme_nome)).getText() + "/" + ((TextView) linha.findViewById(R.id.filme_horarios)).getText()
					+ "/" + ((TextView) linha.findViewById(R.id.filme_sala)).getText() + ";";
		}
		return filmes;
	}

	@Test
	public void sessionsOfADayByTimeOrFilmAndAFilmsPage() throws Exception {
		App.iniciar();
		App.clicar(R.id.btnCinema);
		// The label follows the device's current date, formatted MM/dd.
		assertEquals(new SimpleDateFormat("MM/dd").format(new Date()), App.texto(R.id.cinemaData));

		App.clicar(R.id.btSeg);
		assertEquals("ELITE SQUAD 2/14:00 | 23:59/Sala 1;HARRY POTTER E AS RELÍQUIAS DA MORTE/16:00 | 23:58/Sala 2;", programacao());
		App.clicar(R.id.bt_ord_filme);
		App.clicar(R.id.btDom);
		// Sorted by film, a film shown in two rooms becomes one row, with one line of times and
		// one room per line.
		assertEquals("HARRY POTTER E AS RELÍQUIAS DA MORTE/11:00\n16:00 | 23:58/Sala 1\nSala 2;ELITE SQUAD 2/14:00 | 23:59/Sala 1;", programacao());

		int abertos = App.bancosAbertos();
		App.tocarItem(R.id.cinemaProgramacao, 1);
		assertEquals(abertos, App.bancosAbertos());
		assertEquals("TROPA DE ELITE 2", App.texto(R.id.filmeTitulo));
		// Only the start and end of the schedule line are fixed, so the middle may vary.
		assertTrue(App.texto(R.id.filmeHorarios).matches("TODAY: .*23:59"));
		assertEquals("SYNOPSIS\nNascimento fights the militias.", App.texto(R.id.filmeDescricao));
		assertEquals("CREDITS\nDirector: José Padilha\nRunning time: 115min\nCast: Wagner Moura", App.texto(R.id.filmeFichaTecnica));
		App.clicar(R.id.filmeTrailler);
		assertEquals("vnd.youtube:tropa2trailer", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		App.clicar(R.id.filmeComprarIngresso);
		assertEquals("http://localhost:8080/ingresso/tropa2.html", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		App.atual().onBackPressed();
		App.tocarItem(R.id.cinemaProgramacao, 0);
		// The first row's film page hides the ticket button.
		assertEquals(View.GONE, App.atual().findViewById(R.id.filmeComprarIngresso).getVisibility());
	}
}
