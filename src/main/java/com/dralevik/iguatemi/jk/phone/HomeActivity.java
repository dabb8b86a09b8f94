/*
 * Home screen shown inside HomeGroup. Its buttons open the stores, restaurants, parking and cinema
 * screens by swapping views in the group, a WebView shows the blog home page, and one button
 * switches the app language and restarts the tab activity. onResume asks Atualizar.check_lojas on
 * a worker thread whether to reveal the store-update button, and labels the parking button with
 * the newest non-link QR code value read from the database. The update button runs Atualizar.lojas
 * on a worker thread behind a progress dialog, then hides itself.
 */
package com.dralevik.iguatemi.jk.phone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.dralevik.iguatemi.jk.db.DbHelper;
import com.dralevik.iguatemi.jk.db.QrCode;
import com.dralevik.iguatemi.jk.util.Atualizar;

import java.util.Locale;

public class HomeActivity extends Activity {

	WebView mWebView;
	private ProgressDialog progressDialog;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        
        // Stores and restaurants share LojasActivity, which is told which list to show by the
        // "tipo" extra.
        addButtonAction(LojasActivity.class, R.id.btnLojas, "tipo", "L");
        addButtonAction(LojasActivity.class, R.id.btnRestaurantes, "tipo", "R");
        addButtonAction(EstacionamentoActivity.class, R.id.btnEstacionamento, null, null);
        addButtonAction(CinemaActivity.class, R.id.btnCinema, null, null);
        
        mWebView = (WebView) findViewById(R.id.home_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	Uri uri = Uri.parse(url);
            	boolean loadingFinished = false;
                // Links whose host parses to the text "null" open BlogActivity through
                // Tabs.gotoView and return true so the WebView skips them; every other URL returns
                // false and loads inside the WebView.
                if(uri.getHost().equals("null")) {
	                Intent it = new Intent(HomeActivity.this, BlogActivity.class);
	                Tabs.gotoView(it, BlogActivity.class, HomeActivity.this);
	                loadingFinished = true;
                }
                return loadingFinished;
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	        	super.onReceivedError(view, errorCode, description, failingUrl);
	            // Any load error replaces the page with the offline page bundled in the app
	            // assets.
	            view.loadUrl("file:///android_asset/sem_conexao.html");
            }
        });
     
        String url =  getString(R.string.host) + getString(R.string.url_blog_home);
        mWebView.loadUrl(url);
        
        // The language button always offers the other language: "pt" while the locale is English,
        // "en" otherwise.
        if("eng".equals(Locale.getDefault().getISO3Language())){
        	changeLanguage(R.id.bt_trocar_lingua, "pt");
        }else{
        	changeLanguage(R.id.bt_trocar_lingua, "en");
        }
        
        
        findViewById(R.id.btnAtualizarLojas).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the parent activity, the HomeGroup hosting this one, as the dialog's
				// context.
				progressDialog = ProgressDialog.show(HomeActivity.this.getParent(), "", getString(R.string.lojas_buscando));
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs on the worker thread; the view change and dialog dismissal are
						// posted back with runOnUiThread.
						Atualizar.lojas(getApplicationContext());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								findViewById(R.id.btnAtualizarLojas).setVisibility(View.GONE);
								progressDialog.dismiss();
							}
						});
					}
				}).start();
			}
		});
    }
    
    @Override
	public void onResume() {
		super.onResume();
		// The check only ever reveals the update button; hiding it happens after an update in
		// onCreate's listener.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(Atualizar.check_lojas(getApplicationContext())){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.btnAtualizarLojas).setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}).start();
		
		Button bt = (Button) findViewById(R.id.btnEstacionamento);
		DbHelper dbh = new DbHelper(this);
		ConnectionSource connectionSource = new AndroidConnectionSource(dbh);
		try {
			final Dao<QrCode, Long> qrcodeDao = DaoManager.createDao(connectionSource, QrCode.class);
			QueryBuilder<QrCode, Long> qb = qrcodeDao.queryBuilder();
			// Newest first: HomeGroup stores "data" as "yyyy-MM-dd HH:mm:ss", so text order
			// matches time order and queryForFirst returns the latest scan.
			qb.orderBy("data", false);
			// link 0 marks scans that were not http or https URLs; the newest such value is
			// appended to the label in red.
			QrCode qr = qrcodeDao.queryForFirst(qb.where().eq("link", 0).prepare());
			if(qr != null)
				bt.setText(Html.fromHtml(getString(R.string.home_estacionamento) + " <font color='#FF0000'>"+qr.getValor()+"</font>"));
			else
				bt.setText(R.string.home_estacionamento);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Closed after the try, so it runs whether or not the query threw an Exception.
		dbh.close();
    }

    /**
     * Starts the activity inside HomeGroup's LocalActivityManager under its simple class name with
     * CLEAR_TOP, then pushes its decor view onto the group history; a button id missing from the
     * layout is ignored.
     */
    private void addButtonAction(final Class<? extends Activity> activityClass, int btnId, final String name, final String value){
    	View v = findViewById(btnId);
        if(v != null){
        	v.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	Intent intent = new Intent(HomeActivity.this, activityClass);
	            	intent.putExtra(name, value);
	            	View view = HomeGroup.group.getLocalActivityManager()
        				.startActivity(activityClass.getSimpleName(), intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        				.getDecorView();
                    HomeGroup.group.replaceView(view);
	            }
	        });
        }
    }
    
    /**
     * The click sets the JVM default locale and the base context's resource configuration, then
     * restarts the main tab activity with CLEAR_TOP and no animation so every tab is rebuilt in
     * the new language.
     */
    private void changeLanguage(int resource, final String language){
    	View v = findViewById(resource);
        if(v != null){
        	v.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	Locale locale = new Locale(language); 
	            	Locale.setDefault(locale);
            	    Configuration config = new Configuration();
            	    config.locale = locale;
            	    HomeActivity.this.getBaseContext().getResources().updateConfiguration(config, 
            	    		HomeActivity.this.getBaseContext().getResources().getDisplayMetrics()
            	    );
	            	Intent intent = new Intent(HomeActivity.this, IguatemiJKAndroidPhoneActivity.class);
	            	
        			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	            	startActivity(intent);
	            }
	        });
        }
    }
}
