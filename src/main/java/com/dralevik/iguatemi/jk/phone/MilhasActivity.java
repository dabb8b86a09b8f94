/*
 * Shows a screen where two views start the same plain-text message with recipient, subject and
 * body already filled in, sent with ACTION_SEND.
 */
package com.dralevik.iguatemi.jk.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MilhasActivity extends Activity {

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.milhas);
        
        // One listener shared by both views, so either starts the same message.
        View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@mall.example"});
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Clube Empresa");
				emailIntent.putExtra(Intent.EXTRA_TEXT, "Indique sua empresa");
				// The plain-text type lets any app that accepts text messages take the send
				// intent.
				emailIntent.setType("text/plain");

				startActivity(emailIntent);
			}
		};
        
        findViewById(R.id.feedIndique).setOnClickListener(onClick);
        findViewById(R.id.feedLink).setOnClickListener(onClick);
    }
}
