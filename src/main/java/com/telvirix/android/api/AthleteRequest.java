/*
 * Fetches the signed-in athlete's profile from the API base URI, with the token as the only query
 * parameter, and maps the JSON reply into AthleteApiResponse.
 */
package com.telvirix.android.api;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.api.model.AthleteApiResponse;
import com.telvirix.android.api.util.HttpsUtils;
import com.telvirix.android.settings.BridgeSettings;

import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class AthleteRequest extends BridgeSpiceRequest<AthleteApiResponse> {

	String uri;
	
	public AthleteRequest() {
		super(AthleteApiResponse.class);

		UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(BridgeSettings.getApiBaseUri()+BridgeApi.PROFILE_PATH);
		builder.queryParam("token", BridgeApplication.getApplication().getToken());
		// The token is read once here, so a later execution of this request still uses the token
		// that was current at construction.
		uri = builder.build().toUriString();
	}

	@Override
	public AthleteApiResponse loadDataFromNetwork() throws Exception {
		RestTemplate restTemplate = getRestTemplate();
		restTemplate.setRequestFactory(HttpsUtils.getInstance().httpComponentsClientHttpRequestFactory());
		return restTemplate.getForObject(uri, AthleteApiResponse.class);
	}

}
