/*
 * Covers the home tab's group: returning to its root by reselecting the tab or tapping the logo,
 * and the home page's web view with its error and blog link handling. It also covers the language
 * switch that restarts the tabs and the stores update button.
 */
package com.dralevik.iguatemi.jk.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HomeGroupTest {

	@Test
	public void homeTabAgainAndLogoGoBackToTheHomeRoot() throws Exception {
		IguatemiJKAndroidPhoneActivity tabs = App.iniciar();
		App.clicar(R.id.btnCinema);
		assertTrue(App.atual() instanceof CinemaActivity);
		// Index 2 is the home tab in English; clicking it while it is already selected brings the
		// group back to HomeActivity.
		tabs.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
		assertTrue(App.atual() instanceof HomeActivity);

		App.clicar(R.id.btnEstacionamento);
		tabs.getTabHost().setCurrentTab(0);
		// The logo works from another tab: it selects the home tab and shows its root screen.
		tabs.findViewById(R.id.logo).performClick();
		assertEquals(2, tabs.getTabHost().getCurrentTab());
		assertTrue(App.atual() instanceof HomeActivity);
	}

	@Test
	public void homeShowsTheBlogHomeAndItsLinksOpenTheBlog() throws Exception {
		App.iniciar();
		WebView home = (WebView) App.atual().findViewById(R.id.home_webview);
		assertEquals("http://localhost:8080/blog_home.html", shadowOf(home).getLastLoadedUrl());
		WebViewClient client = shadowOf(home).getWebViewClient();

		// A connection error swaps the page for the offline asset, which the next line checks has
		// content.
		client.onReceivedError(home, WebViewClient.ERROR_CONNECT, "", "http://localhost:8080/blog_home.html");
		assertEquals("file:///android_asset/sem_conexao.html", shadowOf(home).getLastLoadedUrl());
		assertTrue(home.getContext().getAssets().open("sem_conexao.html").read() > 0);

		// Ordinary links load in place; the blog link is taken over and opens BlogActivity in the
		// group.
		assertEquals(false, client.shouldOverrideUrlLoading(home, "http://localhost:8080/outra.html"));
		assertTrue(client.shouldOverrideUrlLoading(home, "http://null/blog"));
		BlogActivity blog = (BlogActivity) App.atual();
		WebView webView = (WebView) blog.findViewById(R.id.blog_webview);
		assertEquals("http://localhost:8080/blog.html", shadowOf(webView).getLastLoadedUrl());
		// The progress view stays until the page finishes loading.
		assertEquals(View.VISIBLE, blog.findViewById(R.id.progress).getVisibility());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://localhost:8080/blog.html");
		assertEquals(View.GONE, blog.findViewById(R.id.progress).getVisibility());
		blog.onBackPressed();
		assertTrue(App.atual() instanceof HomeActivity);
	}

	@Test
	@Config(qualifiers = "pt-rBR")
	public void languageSwitchRestartsTheTabsInEnglish() throws Exception {
		App.iniciar();
		App.clicar(R.id.bt_trocar_lingua);
		// The switch sets the default locale to English and restarts the tab activity by intent.
		assertEquals("en", Locale.getDefault().getLanguage());
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(IguatemiJKAndroidPhoneActivity.class.getName(), intent.getComponent().getClassName());
		IguatemiJKAndroidPhoneActivity tabs = Robolectric.buildActivity(IguatemiJKAndroidPhoneActivity.class, intent).setup().get();
		// Built from that intent, the tab activity shows the three English tabs.
		assertEquals(3, tabs.getTabHost().getTabWidget().getTabCount());
	}

	@Test
	public void storesUpdateButtonDownloadsTheCatalogueAndHides() throws Exception {
		App.iniciar();
		View atualizar = App.atual().findViewById(R.id.btnAtualizarLojas);
		assertEquals(View.VISIBLE, atualizar.getVisibility());
		App.clicar(R.id.btnAtualizarLojas);
		assertEquals(View.GONE, atualizar.getVisibility());
		// Five stores are downloaded into the loja table.
		assertEquals(5, App.linhas("loja"));
		int abertos = App.bancosAbertos();
		((HomeActivity) App.atual()).onResume();
		App.esperar();
		// Resuming again leaves the button hidden and opens no extra database.
		assertEquals(View.GONE, atualizar.getVisibility());
		assertEquals(abertos, App.bancosAbertos());
	}
}
