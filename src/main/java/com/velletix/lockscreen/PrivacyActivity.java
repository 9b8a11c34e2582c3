/*
 * Displays the privacy page bundled in the app's assets inside the layout's WebView.
 */
package com.velletix.lockscreen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.velletix.apps.lovepatternlock.pro.R;

public class PrivacyActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);
		WebView webView = findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/privacy.html");
	}
}
