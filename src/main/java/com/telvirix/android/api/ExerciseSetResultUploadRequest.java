/*
 * Reports the reps, weight and time recorded for one exercise set to the API base URI and maps the
 * reply into StatusResponse. A convenience constructor unpacks an ExerciseSetResult and its
 * ExerciseSet into the field-by-field constructor, which builds uri.
 */
package com.telvirix.android.api;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.api.model.StatusResponse;
import com.telvirix.android.api.util.HttpsUtils;
import com.telvirix.android.model.ExerciseSet;
import com.telvirix.android.model.ExerciseSetResult;
import com.telvirix.android.settings.BridgeSettings;

import org.joda.time.DateTime;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class ExerciseSetResultUploadRequest extends BridgeSpiceRequest<StatusResponse> {
	
	String uri;
	
	public ExerciseSetResultUploadRequest(ExerciseSetResult esr, ExerciseSet set) {
		// Weight comes from getWeightInMetric, while measureSystem is taken from the set. esr.date
		// is parsed with Joda's ISO parser, so a string it cannot read throws
		// IllegalArgumentException during construction.
		this(esr.phaseWorkoutDayId, esr.exerciseSetId, esr.reps, esr.getWeightInMetric(), esr.time, set.measureSystem, DateTime.parse(esr.date));
	}

    public ExerciseSetResultUploadRequest(String phaseWorkoutDayId, Integer exerciseSetId, String reps, String weight, String time, String measureSystem, DateTime date) {
        super(StatusResponse.class);

        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(BridgeSettings.getApiBaseUri()+BridgeApi.BLOCK_PROGRESS_PATH);
        builder.queryParam("token", BridgeApplication.getApplication().getToken());
        builder.queryParam("phaseWorkoutDayId", phaseWorkoutDayId);
        // The server-side name is blockExerciseSetId, fed from exerciseSetId.
        builder.queryParam("blockExerciseSetId", exerciseSetId);
        builder.queryParam("reps", reps);
        builder.queryParam("weight", weight);
        builder.queryParam("time", time);
        builder.queryParam("measureSystem", measureSystem);
        // Epoch milliseconds; for example, one second after the epoch is sent as 1000.
        builder.queryParam("date", date.getMillis());
        uri = builder.build().toUriString();
    }

    @Override
    public StatusResponse loadDataFromNetwork() throws Exception {
        RestTemplate restTemplate = getRestTemplate();
        restTemplate.setRequestFactory(HttpsUtils.getInstance().httpComponentsClientHttpRequestFactory());
        return restTemplate.getForObject(uri, StatusResponse.class);
    }
}
