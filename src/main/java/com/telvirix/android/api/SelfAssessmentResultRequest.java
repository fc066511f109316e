/*
 * Requests the current athlete's Self Assessment results with a GET and maps the JSON to
 * AssessmentResultApi. The query, including the auth token and athlete id, is fixed when the
 * object is constructed. Unlike the program request, errors from the call reach the caller.
 */
package com.telvirix.android.api;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.api.model.AssessmentResultApi;
import com.telvirix.android.api.util.HttpsUtils;
import com.telvirix.android.settings.BridgeSettings;

import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class SelfAssessmentResultRequest extends BridgeSpiceRequest<AssessmentResultApi> {

	String uri;

	public SelfAssessmentResultRequest() {
		super(AssessmentResultApi.class);

		UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(
				BridgeSettings.getAppBaseUri() + BridgeApi.ASSESSMENT_RESULT_PATH);

		builder.queryParam("authToken", BridgeApplication.getApplication().getToken());
		builder.queryParam("ignoreRequestParameter", "authToken");
		builder.queryParam("assessmentFormName", "Self Assessment");
		// Reads _id straight off getAthlete(), so construction throws if the application holds no
		// athlete.
		builder.queryParam("athleteId", BridgeApplication.getApplication().getAthlete()._id);

		uri = builder.build().toUriString();
	}

	@Override
	public AssessmentResultApi loadDataFromNetwork() throws Exception {
 
    	RestTemplate restTemplate = getRestTemplate();
		restTemplate.setRequestFactory(HttpsUtils.getInstance().httpComponentsClientHttpRequestFactory());
    	return restTemplate.getForObject(uri, AssessmentResultApi.class);
	}

}
