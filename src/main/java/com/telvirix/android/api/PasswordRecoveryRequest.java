/*
 * Asks the API base URI to start password recovery for an email address and maps the JSON reply
 * into ProgramApiResponse.
 */
package com.telvirix.android.api;

import com.telvirix.android.api.model.ProgramApiResponse;
import com.telvirix.android.api.util.HttpsUtils;
import com.telvirix.android.settings.BridgeSettings;

import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class PasswordRecoveryRequest extends BridgeSpiceRequest<ProgramApiResponse> {
	
	String uri;

	public PasswordRecoveryRequest(String email) {
		super(ProgramApiResponse.class);

		UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(BridgeSettings.getApiBaseUri()+BridgeApi.RECOVER_PASSWORD_PATH);
		builder.queryParam("email", email);
		// toUriString leaves the email unencoded. RestTemplate receives it as a String, treats it
		// as a URI template and encodes it there.
		uri = builder.build().toUriString();
	}

	@Override
	public ProgramApiResponse loadDataFromNetwork() throws Exception {
		RestTemplate restTemplate = getRestTemplate();
		restTemplate.setRequestFactory(HttpsUtils.getInstance().httpComponentsClientHttpRequestFactory());
		return restTemplate.getForObject(uri, ProgramApiResponse.class);
	}
}
