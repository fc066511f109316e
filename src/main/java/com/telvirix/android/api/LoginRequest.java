/*
 * Exchanges a login and password for a LoginApiResponse through a GET to the API base URI; unlike
 * the other requests, it reads no token from BridgeApplication.
 */
package com.telvirix.android.api;

import com.telvirix.android.api.model.LoginApiResponse;
import com.telvirix.android.api.util.HttpsUtils;
import com.telvirix.android.settings.BridgeSettings;

import java.net.URI;

import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class LoginRequest extends BridgeSpiceRequest<LoginApiResponse> {

	URI uri;
	
	public LoginRequest(String login, String password) {
		super(LoginApiResponse.class);

		UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(BridgeSettings.getApiBaseUri()+BridgeApi.LOGIN_PATH);
		builder.queryParam("login", login);
		builder.queryParam("password", password);
		// encode() escapes the credentials once, so a space in the password becomes %20, and
		// passing a URI object keeps RestTemplate from encoding again.
		uri = builder.build().encode().toUri();
	}

	@Override
	public LoginApiResponse loadDataFromNetwork() throws Exception {
		RestTemplate restTemplate = getRestTemplate();
		restTemplate.setRequestFactory(HttpsUtils.getInstance().httpComponentsClientHttpRequestFactory());
		return restTemplate.getForObject(uri, LoginApiResponse.class);
	}

}
