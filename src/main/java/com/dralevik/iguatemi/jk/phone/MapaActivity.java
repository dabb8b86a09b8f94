/*
 * Shows where a store is on its map: the store is read by the "loja_id" extra, then its map and
 * that map's image. Store and map names are set once in onCreate. The bitmap is loaded and the
 * store's marker placed in onResume, and the bitmap is recycled in onPause, so each return to the
 * screen loads a new image.
 */
package com.dralevik.iguatemi.jk.phone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.dralevik.iguatemi.jk.db.DbHelper;
import com.dralevik.iguatemi.jk.db.Loja;
import com.dralevik.iguatemi.jk.db.Mapa;
import com.dralevik.iguatemi.jk.db.Midia;
import com.dralevik.iguatemi.jk.util.TouchView;

import java.sql.SQLException;

public class MapaActivity extends Activity {

	private Loja loja;
	private Mapa mapa;
	private Midia midia;
	private Bitmap bitmap;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapa);

        long loja_id = getIntent().getExtras().getLong("loja_id");

        DbHelper dbh = new DbHelper(this);
        ConnectionSource connectionSource = new AndroidConnectionSource(dbh);
        
		try {
			Dao<Loja, Long> lojaDao = DaoManager.createDao(connectionSource, Loja.class);
			loja = lojaDao.queryForId(loja_id);
			
			Dao<Mapa, Long> mapaDao = DaoManager.createDao(connectionSource, Mapa.class);
			mapa = mapaDao.queryForId(loja.getMapa_id());

			Dao<Midia, Long> midiaDao = DaoManager.createDao(connectionSource, Midia.class);
			midia = midiaDao.queryForId(mapa.getMidia_id());
		}catch(SQLException ex) {
			ex.printStackTrace();
			// On a lookup failure the method returns with only the layout set.
			return;
		} finally {
			dbh.close();
		}
		
        TextView loja_nome = (TextView) this.findViewById(R.id.loja_nome);
        loja_nome.setText(loja.getNome().toUpperCase());

        TextView mapa_nome = (TextView) this.findViewById(R.id.mapa_nome);
        mapa_nome.setText(mapa.getNome().toUpperCase());
	}

	@Override
	protected void onResume() {
		super.onResume();

		if ( midia != null ) {
			bitmap = midia.getBitmap(this);

			// Coordinates are stored as "XxY"; e.g. "120x45" splits into 120 and 45, and the
			// marker goes at x 120, y 45.
			String[] coordenadas = TextUtils.split(loja.getCoordenadas(), "x");
        
	        TouchView touchView = (TouchView) findViewById(R.id.mapa);
	        touchView.setImageBitmap(bitmap);
	        touchView.addMarker(Integer.parseInt(coordenadas[0]), Integer.parseInt(coordenadas[1]));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Frees the bitmap's pixel memory while the screen is in the background; onResume loads a
		// new one.
		if ( bitmap != null )
			bitmap.recycle();
	}

	@Override
    public void onBackPressed() {
    	// Back is handed to the hosting group instead of finishing this activity.
    	HomeGroup.group.back();
    }
}
