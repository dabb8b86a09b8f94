/*
 * Walks the store screens: the list by name with its letter index and search, the list by type, a
 * store's page with its call button and floor map, and a restaurant's menu page. itens reads any
 * list on the current home screen by rendering every row, whose view is itself the TextView.
 */
package com.dralevik.iguatemi.jk.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevik.iguatemi.jk.util.TouchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LojasActivityTest {

	static String itens(int id) {
		ListView lista = (ListView) App.atual().findViewById(id);
		String itens = "";
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			itens += ((TextView) lista.getAdapter().getView(i, null, lista)).getText() + ";";
		}
		return itens;
	}

	@Test
	public void storesByNameWithIndexSearchAndByType() throws Exception {
		App.iniciar();
		App.clicar(R.id.btnLojas);
		assertEquals("7 FOR ALL MANKIND;LIVRARIA [CULTURA];ZARA;", itens(R.id.lista_lojas));
		// Names starting with a digit fall under #.
		assertEquals("#;L;Z;", itens(R.id.index));

		((EditText) App.atual().findViewById(R.id.lojas_busca)).setText("za");
		// The search filters in the background, so this polls up to 200 times, 10 ms apart plus
		// each wait.
		for (int i = 0; i < 200 && !itens(R.id.lista_lojas).equals("ZARA;"); i++) {
			Thread.sleep(10);
			App.esperar();
		}
		assertEquals("ZARA;", itens(R.id.lista_lojas));

		App.clicar(R.id.bt_lojas_tipo);
		// By type, the list first shows the types, and tapping one lists its stores.
		assertEquals("FASHION;LIVRARIA;", itens(R.id.lista_lojas));
		App.tocarItem(R.id.lista_lojas, 0);
		assertEquals("7 FOR ALL MANKIND;ZARA;", itens(R.id.lista_lojas));

		App.tocarItem(R.id.lista_lojas, 1);
		assertEquals("ZARA", App.texto(R.id.lojaNome));
		// This store's page has no call or map button at all.
		assertNull(App.atual().findViewById(R.id.lojasLigar));
		assertNull(App.atual().findViewById(R.id.lojasVerMapa));
		App.atual().onBackPressed();
		assertTrue(App.atual() instanceof LojasActivity);
		// Going back keeps the type filter.
		assertEquals("7 FOR ALL MANKIND;ZARA;", itens(R.id.lista_lojas));
	}

	@Test
	public void storeDetailCallsAndShowsItsSpotOnTheFloorMap() throws Exception {
		App.iniciar();
		App.clicar(R.id.btnLojas);
		App.tocarItem(R.id.lista_lojas, 1);
		Spanned nome = (Spanned) ((TextView) App.atual().findViewById(R.id.lojaNome)).getText();
		assertEquals("LIVRARIA CULTURA", nome.toString());
		TypefaceSpan negrito = nome.getSpans(0, nome.length(), TypefaceSpan.class)[0];
		// The bracketed part of the list name appears without brackets and carries the span on the
		// store page.
		assertEquals("CULTURA", nome.subSequence(nome.getSpanStart(negrito), nome.getSpanEnd(negrito)).toString());
		assertNotNull(((ImageView) App.atual().findViewById(R.id.lojaFoto)).getDrawable());
		assertEquals("PISO 1\nWWW.LIVRARIACULTURA.COM.BR\nTEL: (11) 3152-6900", App.texto(R.id.lojaInfo));
		assertEquals("Books, movies and music.", App.texto(R.id.lojaDescricao));
		assertEquals(View.GONE, App.atual().findViewById(R.id.loja_bt_cardapio).getVisibility());
		App.clicar(R.id.lojasLigar);
		assertEquals("tel:(11) 3152-6900", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		App.clicar(R.id.lojasVerMapa);
		assertEquals("PISO 1", App.texto(R.id.mapa_nome));
		TouchView mapa = (TouchView) App.atual().findViewById(R.id.mapa);
		assertEquals(320, mapa.getDrawable().getIntrinsicWidth());
		Bitmap tela = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		mapa.draw(new Canvas(tela));
		// The expected colour at (120, 78) marks the store's spot before any touch.
		assertEquals(0xffe31b23, tela.getPixel(120, 78));

		long t = SystemClock.uptimeMillis();
		mapa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		mapa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 40, 30, 0));
		mapa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 40, 30, 0));
		tela.eraseColor(0);
		mapa.draw(new Canvas(tela));
		// Dragging from (10, 10) to (40, 30) pans by (30, 20), so the marker moves from (120, 78)
		// to (150, 98).
		assertEquals(0xffe31b23, tela.getPixel(150, 98));
		assertNotEquals(0xffe31b23, tela.getPixel(120, 78));
	}

	@Test
	public void restaurantMenuOpensTheStoresCardapio() throws Exception {
		App.iniciar();
		App.clicar(R.id.btnRestaurantes);
		assertEquals("FEIJOADA DA VILA;RASCAL;", itens(R.id.lista_lojas));
		App.tocarItem(R.id.lista_lojas, 1);
		// The second restaurant has a menu, so its button is shown.
		assertEquals(View.VISIBLE, App.atual().findViewById(R.id.loja_bt_cardapio).getVisibility());
		App.clicar(R.id.loja_bt_cardapio);
		WebView cardapio = (WebView) App.atual().findViewById(R.id.webview);
		// The menu opens in a web view loading the server's page for that store.
		assertEquals("http://localhost:8080/cardapio/rascal.html", shadowOf(cardapio).getLastLoadedUrl());
	}
}
