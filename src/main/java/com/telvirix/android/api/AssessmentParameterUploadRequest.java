/*
 * Sends one assessment parameter value for the current athlete to the app base URI as a GET
 * request, with every field in the query string. The constructor reads the token and athlete from
 * BridgeApplication and fixes them into uri. A request built before the login changes therefore
 * still sends the old values. loadDataFromNetwork then fetches uri and maps the JSON body into
 * AssessmentParameterUploadResponse.
 */
package com.telvirix.android.api;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.api.model.AssessmentParameterUploadResponse;
import com.telvirix.android.api.util.HttpsUtils;
import com.telvirix.android.settings.BridgeSettings;

import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class AssessmentParameterUploadRequest extends BridgeSpiceRequest<AssessmentParameterUploadResponse> {
	
	String uri;
	
	public AssessmentParameterUploadRequest(int parameterId, String valueDouble, String dateTime) {
		super(AssessmentParameterUploadResponse.class);

        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(BridgeSettings.getAppBaseUri()+BridgeApi.ASSESSMENT_PARAMETER_UPDATE_PATH);
		builder.queryParam("authToken", BridgeApplication.getApplication().getToken());
		// getAthlete() must already return an athlete here, or construction fails with a
		// NullPointerException before any network call.
		builder.queryParam("athleteId", BridgeApplication.getApplication().getAthlete()._id);
		builder.queryParam("parameterId", parameterId);
		builder.queryParam("valueDouble", valueDouble);
		builder.queryParam("recordedAt", dateTime);
		uri = builder.build().toUriString();
	}

	@Override
	public AssessmentParameterUploadResponse loadDataFromNetwork() throws Exception {
		RestTemplate restTemplate = getRestTemplate();
		restTemplate.setRequestFactory(HttpsUtils.getInstance().httpComponentsClientHttpRequestFactory());
		return restTemplate.getForObject(uri, AssessmentParameterUploadResponse.class);
	}

}
