/*
 * Shows one store's details: the store is read by the "loja_id" extra, then its photo and map rows
 * by the ids the store holds. The name gets a sans-serif span over its bracketed part, and the
 * info block (map name, website, phone) is linkified with underlines removed. The description
 * follows the locale, and the map, call and menu buttons open further screens, the map and call
 * buttons being removed when there is no map or phone.
 */
package com.dralevik.iguatemi.jk.phone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.dralevik.iguatemi.jk.db.DbHelper;
import com.dralevik.iguatemi.jk.db.Loja;
import com.dralevik.iguatemi.jk.db.Mapa;
import com.dralevik.iguatemi.jk.db.Midia;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

public class LojasDetalheActivity extends Activity {

	private Loja loja;
	private Midia midia;
	private Mapa mapa;

    @Override
    public void onBackPressed() {
    	HomeGroup.group.back();
    }
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lojas_detalhe);

        final long lojaId = getIntent().getExtras().getLong("loja_id");

        DbHelper dbh = new DbHelper(this);
        ConnectionSource connectionSource = new AndroidConnectionSource(dbh);
		// If any lookup throws, the method returns and the bare layout stays; the helper is closed
		// in finally either way.
		try {
			Dao<Loja, Long> lojaDao = DaoManager.createDao(connectionSource, Loja.class);
			loja = lojaDao.queryForId(lojaId);

			Dao<Midia, Long> midiaDao = DaoManager.createDao(connectionSource, Midia.class);
			midia = midiaDao.queryForId(loja.getMidia_id());

			Dao<Mapa, Long> mapaDao = DaoManager.createDao(connectionSource, Mapa.class);
			mapa = mapaDao.queryForId(loja.getMapa_id());
		}catch(SQLException ex) {
			ex.printStackTrace();
			return;
		} finally {
			dbh.close();
		}

	    // Span applied to the part of the name written between brackets.
	    TypefaceSpan boldTypefaceSpan = new TypefaceSpan("sans-serif");
        
        String loja_nome = loja.getNome().toUpperCase();
        
        // Example: "LOJA [ABC] X" gives startBold 5 and "]" at 9, so endBold 8; after removing
        // both brackets the text is "LOJA ABC X" and 5 to 8 covers ABC. The -1 accounts for the
        // "[" removed before the "]". Empty brackets give equal start and end, so no span is set.
        int startBold = loja_nome.indexOf("[");
        int endBold = loja_nome.indexOf("]")-1;
        
        SpannableString spannableString = new SpannableString(loja_nome.replace("[", "").replace("]", ""));
        
        if ( startBold >= 0 && endBold >= 0 && startBold < endBold )
	        spannableString.setSpan(boldTypefaceSpan, startBold, endBold, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((TextView) this.findViewById(R.id.lojaNome)).setText(spannableString);
        
        if ( midia != null ) {
            Bitmap bitmap = midia.getBitmap(this);

            ((ImageView) this.findViewById(R.id.lojaFoto)).setImageBitmap(bitmap);
        }
        
        ArrayList<String> infos = new ArrayList<String>();
        // The map's name comes first in the info block, then website and phone, one per line.
        if ( mapa != null )
	        infos.add(mapa.getNome().toUpperCase());

        String website = loja.getWebsite();
        // A website is shown only when it is non-null, not empty and not the text "null".
        if ( website != null && !"".equals(website) && !"null".equals(website) )
			infos.add(website.toUpperCase());
        
        final String telefone = loja.getTelefone();
        if ( telefone != null && !"".equals(telefone) && !"null".equals(telefone) )
			infos.add("TEL: "+telefone);
        
        TextView info = (TextView) this.findViewById(R.id.lojaInfo);
        info.setText(TextUtils.join("\n", infos));

        // Linkify turns web addresses and phone numbers into URLSpans; stripUnderlines then swaps
        // each one for a span without underline.
        Linkify.addLinks(info , Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        // sem sublinhado no texto com link
        stripUnderlines(info);
                
        TextView descricao = (TextView) this.findViewById(R.id.lojaDescricao);
        // English locales get descricao_en, all others descricao.
        if ( "eng".equals(Locale.getDefault().getISO3Language()) )
        	descricao.setText(loja.getDescricao_en());
        else
        	descricao.setText(loja.getDescricao());
        
        Button bt_mapa = (Button) this.findViewById(R.id.lojasVerMapa);
        bt_mapa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(LojasDetalheActivity.this, MapaActivity.class);
				i.putExtra("loja_id", lojaId);
				
				Tabs.gotoView(i, MapaActivity.class, LojasDetalheActivity.this);
			}
		});
        // The button is removed from its parent instead of hidden, so it takes no space in the
        // layout.
        if ( mapa == null )
        	((ViewManager) bt_mapa.getParent()).removeView(bt_mapa);

        Button bt_ligar = (Button) this.findViewById(R.id.lojasLigar);
        bt_ligar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+telefone));
				startActivity(intent);
			}
		});
        // Same test as for the info line, so the call button appears only when a phone line is
        // shown.
        if ( telefone == null || "".equals(telefone) || "null".equals(telefone) )
        	((ViewManager) bt_ligar.getParent()).removeView(bt_ligar);
        
        TextView cardapio = (TextView) this.findViewById(R.id.loja_bt_cardapio);
        // The menu link is made visible only when the store has a menu; otherwise it keeps the
        // visibility set in the layout.
        if ( loja.getCardapio() )
        	cardapio.setVisibility(View.VISIBLE);
        cardapio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(LojasDetalheActivity.this, LojaCardapioActivity.class);
				i.putExtra("loja_id", lojaId);
				
				Tabs.gotoView(i, LojaCardapioActivity.class, LojasDetalheActivity.this);
			}
		});
    }
    
    /**
     * URLSpan that keeps the base class's link drawing and click handling but turns the underline
     * off.
     */
    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }
        @Override public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
    
    /**
     * Replaces each URLSpan in the text with a URLSpanNoUnderline over the same range and the same
     * URL; text that is not Spannable carries no spans and is left alone.
     */
    private void stripUnderlines(TextView textView) {
        if ( !(textView.getText() instanceof Spannable) )
        	return;

        Spannable s = (Spannable) textView.getText();
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span: spans) {

        	int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        
        // Sets the text again so the view draws the replaced spans.
        textView.setText(s);
    }
}
