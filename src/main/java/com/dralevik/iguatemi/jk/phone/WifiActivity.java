/*
 * An activity that only shows the wifi layout when it is created.
 */
package com.dralevik.iguatemi.jk.phone;

import android.app.Activity;
import android.os.Bundle;

public class WifiActivity extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wifi);		
	}
}
