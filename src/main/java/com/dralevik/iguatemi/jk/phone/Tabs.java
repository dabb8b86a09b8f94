/*
 * Opens an activity either embedded in HomeGroup's tab container, replacing its shown view, or as
 * a normal launch, depending on the static TAB_GROUP flag.
 */
package com.dralevik.iguatemi.jk.phone;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.Window;

public class Tabs {
	static boolean TAB_GROUP = true;
    public static void gotoView(Intent intent, Class<? extends Activity> classe, Activity activity) {
    	if (TAB_GROUP) {
	        // The simple class name keys the embedded activity.
	        Window window = HomeGroup.group.getLocalActivityManager().startActivity(classe.getSimpleName(), intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));                	
	        View view = window.getDecorView();
	        HomeGroup.group.replaceView(view);    
    	} else {
    		activity.startActivity(intent);
    	}
    }	
}
