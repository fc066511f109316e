/*
 * Downloads the Self Assessment form as a raw, trimmed response body, using an Apache HttpClient
 * GET rather than a RestTemplate. The query string is assembled by hand from URL-encoded
 * name/value pairs. The request gets connect and socket timeouts from
 * BridgeSpiceRequest.WEBSERVICES_TIMEOUT, and the client's connection manager is shut down after
 * the call.
 */
package com.telvirix.android.api;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.api.util.HttpsUtils;
import com.telvirix.android.settings.BridgeSettings;
import com.octo.android.robospice.request.SpiceRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class SelfAssessmentFormStringRequest extends SpiceRequest<String> {

	 public SelfAssessmentFormStringRequest(){ 
	        super(String.class);
	 }
	
	@Override
	public String loadDataFromNetwork() throws Exception {
		String json = "";
  		String url = BridgeSettings.getAppBaseUri() + BridgeApi.ASSESSMENT_FORM_PATH;
	    List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
	    urlParameters.add(new BasicNameValuePair("authToken", BridgeApplication.getApplication().getToken()));
		urlParameters.add(new BasicNameValuePair("ignoreRequestParameter", "authToken"));
		urlParameters.add(new BasicNameValuePair("formName", "Self Assessment"));
		urlParameters.add(new BasicNameValuePair("returnTypes", "960"));
		// URLEncodedUtils.format joins the pairs with & and form-encodes them in UTF-8, so the
		// space in the form name becomes '+', giving formName=Self+Assessment.
		String paramString = URLEncodedUtils.format(urlParameters, "utf-8");
		// A '?' is always appended, so the base URI plus path must not already carry a query.
		url += "?";
		url += paramString;
		HttpClient httpClient = HttpsUtils.getInstance().httpsClient(new DefaultHttpClient());
        HttpGet httpGet = new HttpGet(url);    
        
        // The timeouts are set on the request itself, and the connect and read timeouts share one
        // value.
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, BridgeSpiceRequest.WEBSERVICES_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, BridgeSpiceRequest.WEBSERVICES_TIMEOUT);
        
        httpGet.setParams(httpParameters);
							        
	    try {	    	
	    	// A form-encoded Content-Type header is set even though this GET sends no body.
	    	httpGet.setHeader("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");	      	  
	        HttpResponse response = httpClient.execute(httpGet);
	        json = (EntityUtils.toString(response.getEntity())).trim();
	        
		} catch (IOException e) {
			throw e;
		} finally {
			// Runs after both success and failure so the connection manager is released; the
			// client cannot be used again after this.
			httpClient.getConnectionManager().shutdown();
		}

        // An IOException is rethrown above, so what is returned here is always the trimmed body.
        return json;
	}

}
