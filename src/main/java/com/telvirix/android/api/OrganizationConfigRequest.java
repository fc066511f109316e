/*
 * Downloads the organization configuration from the app base URI with a plain GET and returns the
 * reply body as a trimmed string, with no token and no JSON mapping. Like the image upload, it
 * builds its own HttpsUtils-wrapped Apache client per call, with the shared 30-second timeouts.
 */
package com.telvirix.android.api;

import com.telvirix.android.api.util.HttpsUtils;
import com.telvirix.android.settings.BridgeSettings;
import com.octo.android.robospice.request.SpiceRequest;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class OrganizationConfigRequest extends SpiceRequest<String> {

	public OrganizationConfigRequest() {
		super(String.class);
	}

	@Override
	public String loadDataFromNetwork() throws Exception {
		String result = "";
		String http = BridgeSettings.getAppBaseUri() + BridgeApi.ORGANIZATION_CONFIG_PATH;

		HttpClient client = HttpsUtils.getInstance().httpsClient(new DefaultHttpClient());
		HttpGet httpGet = new HttpGet(http);

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, BridgeSpiceRequest.WEBSERVICES_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, BridgeSpiceRequest.WEBSERVICES_TIMEOUT);
		httpGet.setParams(httpParams);

		try {
			httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			HttpResponse response = client.execute(httpGet);
			result = EntityUtils.toString(response.getEntity()).trim();
		} catch (IOException e) {
			// Any IOException, a timeout included, yields the empty string instead of a failure.
			// The finally block still shuts the client down before this return.
			return result;
		} finally {
			client.getConnectionManager().shutdown();
		}
		
		return result;
	}

}
