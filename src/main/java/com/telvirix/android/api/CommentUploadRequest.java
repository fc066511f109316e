/*
 * Sends a comment on one set of a workout exercise to the API base URI and maps the reply into
 * StatusResponse. The set is identified by day, program, phase, workout, exercise and set number.
 */
package com.telvirix.android.api;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.api.model.StatusResponse;
import com.telvirix.android.api.util.HttpsUtils;
import com.telvirix.android.settings.BridgeSettings;

import java.net.URI;

import org.joda.time.DateTime;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class CommentUploadRequest extends BridgeSpiceRequest<StatusResponse> {
	
	URI uri;

	public CommentUploadRequest(int day, Integer programId, Integer phaseId, Integer workoutId, Integer exerciseId, Integer set, String comment, DateTime date) {
		super(StatusResponse.class);
		
		UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(BridgeSettings.getApiBaseUri()+BridgeApi.COMMENT_PATH);
		builder.queryParam("token", BridgeApplication.getApplication().getToken());
		builder.queryParam("day", day);
		builder.queryParam("programId", programId);
		builder.queryParam("phaseId", phaseId);
		builder.queryParam("workoutId", workoutId);
		builder.queryParam("exerciseId", exerciseId);
		builder.queryParam("set", set);
		builder.queryParam("comment", comment);
		// Sent as milliseconds since the epoch; date must not be null.
		builder.queryParam("date", date.getMillis());
		// encode() percent-encodes each value once, and RestTemplate uses the URI object as given.
		// Free text such as "felt good" therefore arrives as felt%20good, encoded only once.
		uri = builder.build().encode().toUri();
	}

	@Override
	public StatusResponse loadDataFromNetwork() throws Exception {
		RestTemplate restTemplate = getRestTemplate();
		restTemplate.setRequestFactory(HttpsUtils.getInstance().httpComponentsClientHttpRequestFactory());
		return restTemplate.getForObject(uri, StatusResponse.class);
	}
	
}
