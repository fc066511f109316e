/*
 * Shows a web page in a WebView on an about screen with up-navigation in the action bar. The page
 * is requested again every time the activity starts, and any TLS certificate error on that WebView
 * cancels the load.
 */
package com.telvirix.android.activities;

import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvirix.android.activities.base.BridgeActivity;
import com.bridgeathletic.R;

public class AboutBridgeActivity extends BridgeActivity {
	private WebView aboutWebView;
	private class StrictSslWebViewClient extends WebViewClient {
	       @Override
	       public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	                // Cancelling instead of proceeding means a page whose certificate check fails
	                // is never shown.
	                handler.cancel();
	       }
	 }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_bridge);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		aboutWebView = (WebView)findViewById(R.id.aboutWebView);
		aboutWebView.setWebViewClient(new StrictSslWebViewClient());
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Loading in onStart rather than onCreate reloads the page each time the activity comes
		// back to the foreground.
		aboutWebView.loadUrl("http://www.company.example");
	}

}
