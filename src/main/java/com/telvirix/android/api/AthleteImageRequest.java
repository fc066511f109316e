/*
 * Uploads a profile image as a multipart POST to the app base URI and returns the server's reply
 * body as a trimmed string. It skips the RestTemplate path of BridgeSpiceRequest and uses a fresh
 * Apache HttpClient per call, wrapped by HttpsUtils. It therefore applies the same 30-second
 * timeouts itself through request params.
 */
package com.telvirix.android.api;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.api.util.HttpsUtils;
import com.telvirix.android.settings.BridgeSettings;
import com.octo.android.robospice.request.SpiceRequest;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class AthleteImageRequest extends
		SpiceRequest<String> {
	private File imageFile;

	/**
	 * Leaves imageFile null, and there is no setter, so only instances from the File constructor
	 * have an image to attach in loadDataFromNetwork.
	 */
	public AthleteImageRequest() {
		super(String.class);
	}
	
	public AthleteImageRequest(File imageFile) {
		super(String.class);
		this.imageFile = imageFile;
	}

	@Override
	public String loadDataFromNetwork() throws Exception {
		String result = "";
		String http = BridgeSettings.getAppBaseUri() + BridgeApi.PROFILE_IMAGE_PATH;

		HttpClient client = HttpsUtils.getInstance().httpsClient(new DefaultHttpClient());
		HttpPost httpPost = new HttpPost(http);

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, BridgeSpiceRequest.WEBSERVICES_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, BridgeSpiceRequest.WEBSERVICES_TIMEOUT);
		httpPost.setParams(httpParams);
		
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		reqEntity.addPart("token", new StringBody(BridgeApplication.getApplication().getToken()));
		// The part is labelled image/jpeg whatever the file actually holds.
		reqEntity.addPart("image", new FileBody(imageFile, "image/jpeg"));
		httpPost.setEntity(reqEntity);

		try {
			HttpResponse response = client.execute(httpPost);
			result = EntityUtils.toString(response.getEntity()).trim();
		} catch (IOException e) {
			e.printStackTrace();
			// The stack trace is printed and the same exception is rethrown, so RoboSpice still
			// receives the failure.
			throw e;
		} finally {
			// Runs on success and on any exception, releasing the connections of this per-call
			// client.
			client.getConnectionManager().shutdown();
		}
		
		return result;
	}

}
