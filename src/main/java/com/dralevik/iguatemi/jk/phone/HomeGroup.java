/*
 * Hosts the home tab as an ActivityGroup that keeps a stack of child decor views, pushed by
 * replaceView and popped by back, and publishes itself in the static group field so child screens
 * can navigate. onCreate starts an analytics session and shows HomeActivity as the first view.
 * Barcode scan results arrive here: each scanned text is tracked, saved as a QrCode row with a
 * timestamp and a link flag, and opened in a viewer when it is an http or https URL.
 */
package com.dralevik.iguatemi.jk.phone;

import android.app.ActivityGroup;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.dralevik.iguatemi.jk.db.DbHelper;
import com.dralevik.iguatemi.jk.db.QrCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HomeGroup extends ActivityGroup {
 
	/**
	 * Set in onCreate to the latest created instance and null before that; children call back(),
	 * backHome() and replaceView() through it.
	 */
	public static HomeGroup group;
	private ArrayList<View> history;
	GoogleAnalyticsTracker tracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession(getString(R.string.analytics_id), this);
       
        history = new ArrayList<View>();
        group = this;
        View view = getLocalActivityManager()
				.startActivity("HomeActivity", new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
        replaceView(view);
	}
	
	public void replaceView(View v) {
		// Pushes every view, so showing the same screen twice adds two history entries.
		history.add(v);
		setContentView(v);
	}

	public void back() {
		// Pops the top view and re-shows the one below; with a single entry left the whole group
		// finishes.
		if(history.size() > 1) {
			history.remove(history.size()-1);
			View v = history.get(history.size()-1);
			// setContentView alone calls no lifecycle method, so the re-shown screen is refreshed
			// by hand through its resume or onResume method.
			if(v.getContext() instanceof HomeActivity){
				((HomeActivity) v.getContext()).onResume();
			}else if(v.getContext() instanceof LojasActivity){
				((LojasActivity) v.getContext()).resume();
			}else if(v.getContext() instanceof CinemaActivity){
				((CinemaActivity) v.getContext()).resume();
			}else if(v.getContext() instanceof EstacionamentoActivity){
				((EstacionamentoActivity) v.getContext()).onResume();
			}
			setContentView(v);
		}else {
			finish();
		}
	}
	
	public void backHome() {
		// Pops down to the first view, refreshing each view passed on the way through back().
		while(history.size() > 1) {
			back();
		}
	}

	@Override
	public void onBackPressed() {
	  group.back();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	  // ZXing returns null for results that are not from its scan request, and such results skip
	  // the saving block.
	  IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
	  String contents = null;
	  String format_save = "yyyy-MM-dd HH:mm:ss";
	  if (scanResult != null) {
		// handle scan result
		contents = scanResult.getContents();
		
		if(contents != null){
			DbHelper dbh = new DbHelper(this);
			ConnectionSource connectionSource = new AndroidConnectionSource(dbh);
			SimpleDateFormat sdf = new SimpleDateFormat(format_save);
			// The 1 or 0 link flag stored below is what HomeActivity filters on when labelling the
			// parking button.
			boolean link = contents.startsWith("http://") || contents.startsWith("https://");
			if(link)
				tracker.trackEvent("jk-iguatemi", "qrcode_link", contents, 0);
			else
				tracker.trackEvent("jk-iguatemi", "qrcode_vaga", contents, 0);
			
			tracker.dispatch();
			try {
				final Dao<QrCode, Long> qrcodeDao = DaoManager.createDao(connectionSource, QrCode.class);
				QrCode qr = new QrCode();
				qr.setValor(contents);
				// This fixed timestamp format makes text ordering chronological, which
				// HomeActivity's newest-first query relies on.
				qr.setData(sdf.format(new Date()));
				qr.setLink(link ? 1L : 0L);
				qrcodeDao.create(qr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			dbh.close();
			
			if(link){
				Intent myIntent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse(contents));
				startActivity(myIntent);
			}
		}
	  }
	  // After any result, a parking screen on top of the history is refreshed; the history is
	  // never empty because onCreate pushes the first view.
	  View v = history.get(history.size()-1);
	  if(v.getContext() instanceof EstacionamentoActivity){
		  ((EstacionamentoActivity) v.getContext()).onResume();
	  }
	}
	
}
