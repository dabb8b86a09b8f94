/*
 * Shows the blog page, whose address is the host string followed by url_blog, in a WebView with
 * JavaScript enabled, and hides the progress view once loading finishes.
 */
package com.dralevik.iguatemi.jk.phone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BlogActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog);

		// Declared final so that the anonymous WebViewClient can reach it.
		final View progress = findViewById(R.id.progress);
		WebView webView = (WebView) findViewById(R.id.blog_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(getString(R.string.host) + getString(R.string.url_blog));
	}

	@Override
	public void onBackPressed() {
		// Back is passed to HomeGroup.group's back() instead of the default handling that finishes
		// the activity.
		HomeGroup.group.back();
	}
}
