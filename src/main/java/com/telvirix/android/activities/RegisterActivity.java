/*
 * Shows a page for the last selected sport in a WebView. onCreate binds the view and a client that
 * cancels on any SSL error, and onStart enables JavaScript and loads the app base URI followed by
 * the sport name as a path.
 */
package com.telvirix.android.activities;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.activities.base.BridgeActivity;
import com.telvirix.android.settings.BridgeSettings;
import com.bridgeathletic.R;

import java.util.Locale;

public class RegisterActivity extends BridgeActivity {

	private WebView aboutWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_bridge);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		aboutWebView = (WebView) this.findViewById(R.id.aboutWebView);
		// The client is set once here, before any load, so every page loaded in onStart goes
		// through it.
		aboutWebView.setWebViewClient(new StrictSslWebViewClient());
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onStart() {
		super.onStart();
		aboutWebView.getSettings().setJavaScriptEnabled(true);
		// Runs on every onStart, so returning to this screen reloads the page. A sport named "Ice
		// Hockey" becomes the suffix "ice-hockey"; the US locale keeps lowercasing the same
		// whatever the device language.
		aboutWebView.loadUrl(BridgeSettings.getAppBaseUri()
				+ BridgeApplication.getApplication().getLastSelectedSport()
						.toLowerCase(Locale.US).replace(" ", "-"));
	}

	private class StrictSslWebViewClient extends WebViewClient {

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel(); // Reject pages with invalid SSL certificates
		}

	}

}
