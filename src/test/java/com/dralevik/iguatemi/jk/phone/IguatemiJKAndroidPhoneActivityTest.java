/*
 * Checks the tab labels per locale, and that the app opens on the home tab showing HomeActivity
 * inside HomeGroup.
 */
package com.dralevik.iguatemi.jk.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class IguatemiJKAndroidPhoneActivityTest {

	/**
	 * Joins each tab's tabsText label, with a semicolon after each.
	 */
	private static String abas(TabHost tabHost) {
		TabWidget tabWidget = tabHost.getTabWidget();
		String abas = "";
		for (int i = 0; i < tabWidget.getTabCount(); i++) {
			abas += ((TextView) tabWidget.getChildTabViewAt(i).findViewById(R.id.tabsText)).getText() + ";";
		}
		return abas;
	}

	@Test
	@Config(qualifiers = "pt-rBR")
	public void startsOnHomeWithSixTabsInPortuguese() throws Exception {
		TabHost tabHost = App.iniciar().getTabHost();
		// The Portuguese locale shows six tabs, three more than English, with home last.
		assertEquals("WIFI;FACEBOOK;TWITTER;CLUBE EMPRESA;INFO;HOME;", abas(tabHost));
		assertEquals("home", tabHost.getCurrentTabTag());
		// The selected tab's view belongs to HomeGroup, the group that holds the home screens.
		assertTrue(tabHost.getCurrentView().getContext() instanceof HomeGroup);
		assertTrue(App.atual() instanceof HomeActivity);
		assertTrue(App.atual().findViewById(R.id.home_webview).isShown());
	}

	@Test
	public void startsOnHomeWithThreeTabsInEnglish() throws Exception {
		TabHost tabHost = App.iniciar().getTabHost();
		// Without a locale qualifier, the default English set has three tabs.
		assertEquals("WIFI;INFO;HOME;", abas(tabHost));
		assertEquals("home", tabHost.getCurrentTabTag());
		assertTrue(App.atual() instanceof HomeActivity);
	}
}
