/*
 * Looks up a store by the "loja_id" extra through ORMLite and loads its menu page in the WebView.
 * The URL is the host string followed by the url_loja_cardapio format filled with the store's
 * code.
 */
package com.dralevik.iguatemi.jk.phone;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.dralevik.iguatemi.jk.db.DbHelper;
import com.dralevik.iguatemi.jk.db.Loja;

import java.sql.SQLException;

public class LojaCardapioActivity extends Activity {
	private Loja loja;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cardapio);

		long loja_id = getIntent().getExtras().getLong("loja_id");
		DbHelper dbh = new DbHelper(this);
		ConnectionSource connectionSource = new AndroidConnectionSource(dbh);

		try {
			Dao<Loja, Long> lojaDao = DaoManager.createDao(connectionSource,
					Loja.class);
			loja = lojaDao.queryForId(loja_id);
		} catch (SQLException e) {
			e.printStackTrace();
			// On a query error the WebView is never loaded; the finally block still closes the
			// helper.
			return;
		} finally {
			dbh.close();
		}
		
		WebView view = (WebView) findViewById(R.id.webview);
		view.loadUrl(getString(R.string.host) + String.format(getString(R.string.url_loja_cardapio), loja.getCodigo()));
		
	}
	
	@Override
	public void onBackPressed() {
		// Back is handed to HomeGroup.group, as in the other screens.
		HomeGroup.group.back();
	}
}
