/*
 * Drives the tab screen through clicks on tab views: the info tab's map, route search and call
 * button, and the Portuguese-only tabs with the content server on and off. Each switch goes
 * through aba, which waits for background work before reading the tab group's current activity.
 * iniciada pops the next intent the app started.
 */
package com.dralevik.iguatemi.jk.phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;

import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AbasTest {

	private static Activity aba(IguatemiJKAndroidPhoneActivity tabs, int indice) {
		tabs.getTabHost().getTabWidget().getChildTabViewAt(indice).performClick();
		App.esperar();
		return tabs.getCurrentActivity();
	}

	private static Intent iniciada() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void infoMapDrawsTheRouteFromTheUsersPositionAndCalls() throws Exception {
		// Index 1 is the info tab under the default English labels, which list only WIFI, INFO and
		// HOME.
		InfoActivity info = (InfoActivity) aba(App.iniciar(), 1);
		MapView mapa = (MapView) info.findViewById(R.id.mapview);
		assertEquals(1, mapa.getOverlays().size());
		assertEquals(16, mapa.getZoomLevel());

		info.findViewById(R.id.info_como_chegar).performClick();
		App.esperar();
		// With no location fix yet, the route button only shows a toast.
		assertEquals("Não foi possível encontrar sua posição", ShadowToast.getTextOfLatestToast());
		Location aqui = new Location(LocationManager.GPS_PROVIDER);
		aqui.setLatitude(-23.5614);
		aqui.setLongitude(-46.6559);
		info.onLocationChanged(aqui);
		App.servidor(false);
		// Holds port 8080 with a socket that never replies and is closed after one second, so the
		// route request fails.
		final ServerSocket calado = new ServerSocket(8080);
		// Unnamed threads are called Thread-N, so App.esperar also waits out this thread's
		// one-second sleep.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
					calado.close();
				} catch (Exception e) {
				}
			}
		}.start();
		info.findViewById(R.id.info_como_chegar).performClick();
		// The route is computed in the background, so right after the click the toast is still the
		// earlier one.
		assertEquals("Não foi possível encontrar sua posição", ShadowToast.getTextOfLatestToast());
		App.esperar();
		assertEquals("Não foi possível calcular a rota", ShadowToast.getTextOfLatestToast());
		App.servidor(true);
		info.findViewById(R.id.info_como_chegar).performClick();
		App.esperar();
		// A second overlay appears for the route, and the zoom drops below 16.
		assertEquals(2, mapa.getOverlays().size());
		assertTrue(mapa.getZoomLevel() < 16);

		info.findViewById(R.id.info_ligar).performClick();
		assertEquals("tel:1131526800", iniciada().getDataString());
	}

	@Test
	@Config(qualifiers = "pt-rBR")
	public void wifiClubeEmpresaAndSocialFeedTabs() throws Exception {
		IguatemiJKAndroidPhoneActivity tabs = App.iniciar();
		ArrayList<View> textos = new ArrayList<View>();
		aba(tabs, 0).getWindow().getDecorView().findViewsWithText(textos, "Conecte-se à rede IguatemiJK", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, textos.size());

		aba(tabs, 3).findViewById(R.id.feedIndique).performClick();
		Intent email = iniciada();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "info@mall.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

		ListView feed = (ListView) aba(tabs, 1).findViewById(android.R.id.list);
		assertEquals(2, feed.getAdapter().getCount());
		assertEquals("Natal no JK\n\nA decoração de Natal chegou.", feed.getAdapter().getItem(0).toString());
		feed.performItemClick(null, 1, 1);
		assertEquals("http://localhost:8080/facebook/lojas.html", iniciada().getDataString());

		// aba waits for the failed fetch to end, so the server can come back before the empty text
		// is checked.
		App.servidor(false);
		Activity twitter = aba(tabs, 2);
		App.servidor(true);
		assertEquals("Erro ao buscar conteúdo", ((TextView) twitter.findViewById(android.R.id.empty)).getText().toString());
	}
}
