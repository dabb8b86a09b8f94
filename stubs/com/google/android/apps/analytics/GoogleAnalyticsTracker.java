/*
 * Stand-in for Google Analytics v1's GoogleAnalyticsTracker (not served by any registry; the analytics
 * service is not rebuilt): events go to the log, nothing leaves the machine.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";
	private static GoogleAnalyticsTracker instance;
	private String accountId;

	public static GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public void startNewSession(String accountId, Context context) {
		this.accountId = accountId;
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i(TAG, accountId + " " + category + " " + action + " " + label + " " + value);
	}

	public boolean dispatch() {
		return true;
	}
}
