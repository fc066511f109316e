/*
 * Fetches the program payload by POSTing an empty body to the API's program path and mapping the
 * reply to ProgramApiResponse. The URI, including the token, is built once in the constructor, so
 * the token is read when the request is created; the network call happens later in
 * loadDataFromNetwork.
 */
package com.telvirix.android.api;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.api.model.ProgramApiResponse;
import com.telvirix.android.api.util.HttpsUtils;
import com.telvirix.android.settings.BridgeSettings;

import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class ProgramRequest extends BridgeSpiceRequest<ProgramApiResponse> {
	
	String uri;
	
	public ProgramRequest() {
		
		super(ProgramApiResponse.class);
		
		UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(BridgeSettings.getApiBaseUri() + BridgeApi.PROGRAM_PATH);
		builder.queryParam("token", BridgeApplication.getApplication().getToken());
		builder.queryParam("removeEmptyArrays", "true");

		uri = builder.build().toUriString();
	}
	@Override
	public ProgramApiResponse loadDataFromNetwork() throws Exception {
    	
		// Stays null if the POST throws: the exception is printed and swallowed, so callers
		// receive null instead of an error.
		ProgramApiResponse response=null;
    	RestTemplate restTemplate = getRestTemplate();
		restTemplate.setRequestFactory(HttpsUtils.getInstance().httpComponentsClientHttpRequestFactory());
    	
    	try {
    		 response = restTemplate.postForObject(uri,null,ProgramApiResponse.class);
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	return response;
	}

}
