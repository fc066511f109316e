/*
 * Sends the edited profile fields of an Athlete to the app base URI, one query parameter per
 * field, and maps the reply into AthleteApiResponse. Values are copied into uri when the request
 * is built, so later edits to the Athlete object do not reach the server.
 */
package com.telvirix.android.api;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.api.model.AthleteApiResponse;
import com.telvirix.android.api.util.HttpsUtils;
import com.telvirix.android.model.Athlete;
import com.telvirix.android.settings.BridgeSettings;

import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class AthleteUpdateRequest extends BridgeSpiceRequest<AthleteApiResponse> {

	String uri;
	
	public AthleteUpdateRequest(Athlete athlete) {
		super(AthleteApiResponse.class);

        // Uses getAppBaseUri, while AthleteRequest reads the profile from getApiBaseUri.
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(BridgeSettings.getAppBaseUri() + BridgeApi.PROFILE_UPDATE_PATH);
        builder.queryParam("token", BridgeApplication.getApplication().getToken());
        builder.queryParam("firstName", athlete.firstName);
        builder.queryParam("lastName", athlete.lastName);
        builder.queryParam("gender", athlete.gender);
        builder.queryParam("birthDate", athlete.birthDate);
        builder.queryParam("measureSystem", athlete.measureSystem);
        // String.valueOf gives Java's own text form of each number; for example, a float 72.5f is
        // sent as "72.5".
        builder.queryParam("height", String.valueOf(athlete.height));
        builder.queryParam("weight", String.valueOf(athlete.weight));
        uri = builder.build().toUriString();
	}

	@Override
	public AthleteApiResponse loadDataFromNetwork() throws Exception {
		RestTemplate restTemplate = getRestTemplate();
		restTemplate.setRequestFactory(HttpsUtils.getInstance().httpComponentsClientHttpRequestFactory());
		return restTemplate.getForObject(uri, AthleteApiResponse.class);
	}

}
