/*
 * Lists the items of a feed for the site named in the launching intent's "site" extra, and opens a
 * tapped item's link with whatever app handles ACTION_VIEW. The feed is read on a background
 * thread. Results and errors are posted back through mHandler, because views may only be touched
 * on the UI thread.
 */
package com.dralevik.iguatemi.jk.phone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevik.iguatemi.jk.util.FeedHandler;
import com.dralevik.iguatemi.jk.util.FeedItem;

import java.util.List;

public class RedesActivity extends Activity {
	/**
	 * Created during field initialisation on the main thread, so its posts run on the main looper.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redes);

		final ListView lista = (ListView) findViewById(android.R.id.list);
		final TextView mensagem = (TextView) findViewById(android.R.id.empty);
		lista.setEmptyView(mensagem);

		// String.format puts the site extra into url_redes, and host is prefixed. getExtras() must
		// be non-null, so the intent has to carry extras.
		final String feed = getString(R.string.host)
				+ String.format(getString(R.string.url_redes), getIntent().getExtras().getString("site"));

		new Thread(new Runnable() {
			public void run() {
				try {
					final List<FeedItem> itens = FeedHandler.readFeed(feed);
					mHandler.post(new Runnable() {
						public void run() {
							lista.setAdapter(new ArrayAdapter<FeedItem>(RedesActivity.this, R.layout.list_item, R.id.list_item_nome, itens));
						}
					});
				} catch (final RuntimeException e) {
					mHandler.post(new Runnable() {
						public void run() {
							mensagem.setText(e.getMessage());
						}
					});
				}
			}
		}).start();

		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FeedItem item = (FeedItem) parent.getItemAtPosition(position);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.link)));
			}
		});
	}
}
