/*
 * Builds the app's main tab bar. English locales get three tabs (wifi, info, home) and other
 * locales six, and the home tab is selected at start. Each tab indicator is inflated from a shared
 * layout, and each tab's content is an intent for its activity with an optional extra such as
 * "site" = "facebook" or "twitter" for the two RedesActivity tabs. setHomeTab rewires the home tab
 * and the logo so that choosing home again unwinds HomeGroup's view history to its first screen.
 */
package com.dralevik.iguatemi.jk.phone;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.Locale;

public class IguatemiJKAndroidPhoneActivity extends TabActivity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        TabHost tabHost = getTabHost();
        TabWidget tabWidget = tabHost.getTabWidget();
        
        
        // The home index passed to setCurrentTab and setHomeTab must match its position: 2 with
        // three tabs, 5 with six.
        if("eng".equals(Locale.getDefault().getISO3Language())) {
            addTab(tabHost, WifiActivity.class, "wifi", "WIFI", R.drawable.ico_wifi, "site", "wifi");
        	addTab(tabHost, InfoActivity.class, "info", "INFO", R.drawable.ico_info, null, null);
            addTab(tabHost, HomeGroup.class, "home", "HOME", R.drawable.ico_home, null, null);
            tabHost.setCurrentTab(2);
            setHomeTab(tabHost,2);
        } else {
        	addTab(tabHost, WifiActivity.class, "wifi", "WIFI", R.drawable.ico_wifi, "site", "wifi");
            addTab(tabHost, RedesActivity.class, "facebook", "FACEBOOK", R.drawable.ico_facebook, "site", "facebook");
            addTab(tabHost, RedesActivity.class, "twitter", "TWITTER", R.drawable.ico_twitter, "site", "twitter");
        	addTab(tabHost, MilhasActivity.class, "milhas", "CLUBE EMPRESA", R.drawable.ico_clube, null, null);
        	addTab(tabHost, InfoActivity.class, "info", "INFO", R.drawable.ico_info, null, null);
            addTab(tabHost, HomeGroup.class, "home", "HOME", R.drawable.ico_home, null, null);
            
            // Fixed widths in dp are converted to pixels by screen density, e.g. 40dp at density
            // 2.0 gives 80px; indexes follow the addTab order, so reordering tabs requires
            // changing these too.
            tabWidget.getChildAt(0).getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            tabWidget.getChildAt(1).getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 62, getResources().getDisplayMetrics());
            tabWidget.getChildAt(2).getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
            tabWidget.getChildAt(3).getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
            tabWidget.getChildAt(4).getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
            tabWidget.getChildAt(5).getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
            tabHost.setCurrentTab(5);
            setHomeTab(tabHost,5);
        }
    }

    /**
     * Builds one tab: the indicator shows the label and icon from the shared "aba" layout, and the
     * content intent starts the given activity.
     */
    private void addTab(TabHost tabHost,Class<? extends Activity> tabActivityClass,String tabTag,String tabLabel,int icone,String name, String value) {
        View tabIndicator = LayoutInflater.from(tabHost.getContext())
        .inflate(R.layout.aba, null);
        
        final TextView title = (TextView) tabIndicator.findViewById(R.id.tabsText);
        title.setText(tabLabel);
        
        final ImageView ico = (ImageView) tabIndicator.findViewById(R.id.tabsIco);
        ico.setBackgroundResource(icone);
        
        Intent intent = new Intent().setClass(this, tabActivityClass);
        // Tabs that need no extra pass null for both name and value.
        intent.putExtra(name, value);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTag)
        .setIndicator(tabIndicator)
        .setContent(intent);
        
        tabHost.addTab(tabSpec);
    }
    
    /**
     * Takes over the home tab's click: from another tab it selects home, while on home it unwinds
     * HomeGroup to its first view; the logo always does both.
     */
    private void setHomeTab(final TabHost tabHost, final int index){
    	tabHost.getTabWidget().getChildAt(index).setOnClickListener(new View.OnClickListener()
	    {
    	    @Override
    	    public void onClick(View v) 
    	    { 
    	    	// Reselecting home reaches HomeGroup.group, which exists by then because the home
    	    	// tab is selected at start.
    	    	if(tabHost.getCurrentTab() != index)
    	    		tabHost.setCurrentTab(index);
    	    	else
    	    		HomeGroup.group.backHome();
    	    }
    	});
    	
    	findViewById(R.id.logo).setOnClickListener(new View.OnClickListener()
	    {
    	    @Override
    	    public void onClick(View v) 
    	    { 
    	        tabHost.setCurrentTab(index);
    	    	HomeGroup.group.backHome();
    	    }
    	});
    }
}
