/*
 * Loads the URL passed in the VIDEO_URL_EXTRA intent extra into a WebView taken from the activity
 * layout.
 */
package com.telvirix.android.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.telvirix.android.activities.base.BridgeActivity;
import com.bridgeathletic.R;

public class ExerciseVideoActivity extends BridgeActivity {
	public static final String VIDEO_URL_EXTRA = "VIDEO_URL_EXTRA";
	private WebView videoWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_video);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		videoWebView = (WebView) findViewById(R.id.videoWebView);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The URL is read and loaded in onStart, so the page loads again each time the activity
		// returns to the foreground.
		String url = getIntent().getExtras().getString(VIDEO_URL_EXTRA);
		videoWebView.loadUrl(url);
	}
}
