/*
 * Hosts a Cordova web view for the stats page and serves as its CordovaInterface. onCreate loads
 * the Cordova config and builds a chrome client and a web view client. Once a page reaches full
 * progress, the chrome client calls the page's callJsFunction with the user's email, token and
 * base URI. Plugins get a five-thread pool, which onDestroy shuts down.
 */
package com.telvirix.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.activities.base.BridgeActivity;
import com.telvirix.android.settings.BridgeSettings;
import com.bridgeathletic.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsActivity extends BridgeActivity implements CordovaInterface {

	private ExecutorService cordovaExecutor;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_external_webview);

		cordovaExecutor = Executors.newFixedThreadPool(5);

		final CordovaWebView cwv = (CordovaWebView) findViewById(R.id.cordovaWebView);

		// Must run before the Config getters passed to init below, which read what it loads.
		Config.init(this);

		cwv.setWebChromeClient(new CordovaChromeClient(this) {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// This fires for every page that finishes loading, so each load repeats the call.
				if (newProgress == 100) {// only when url is completely loaded
					JSONObject job = new JSONObject();
					try {
						job.put("functionName", "showStatsPage");
						job.put("email", BridgeApplication.getApplication()
								.getUserName());
						job.put("token", BridgeApplication.getApplication()
								.getToken());
						job.put("baseNodeUrl", BridgeSettings.getAppBaseUri());
					} catch (JSONException e) {
						// After a JSONException the partly filled object is still sent to the
						// page.
						e.printStackTrace();
					}

					// The object's JSON text becomes the argument, giving a call like
					// callJsFunction({"functionName":"showStatsPage",...}).
					cwv.loadUrl("javascript:callJsFunction(" + job.toString()
							+ ")");
				}

			}
		});
		CordovaWebViewClient webViewClient = new CordovaWebViewClient(this) {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel();// reject invalid certs
			}
		};
		// Links the client to this view before init.
		webViewClient.setWebView(cwv);
		// Both clients go through init; loading without it makes Cordova put its own in their place.
		cwv.init(this, webViewClient, cwv.getWebChromeClient(), Config.getPluginEntries(), Config.getWhitelist(), Config.getExternalWhitelist(), Config.getPreferences());
		cwv.loadUrl(Config.getStartUrl());
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		// Messages from Cordova are ignored, and null is returned for every id.
		return null;
	}

	/**
	 * Empty, as is startActivityForResult, so plugins that ask for activity results start nothing
	 * and get no callback.
	 */
	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent,
			int requestCode) {
	}

	@Override
	public ExecutorService getThreadPool() {
		return cordovaExecutor;
	}

	@Override
	protected void onDestroy() {
		// shutdown lets queued plugin tasks finish but takes no new ones; it runs before the
		// activity is torn down.
		cordovaExecutor.shutdown();
		super.onDestroy();
	}

}
