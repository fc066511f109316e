/*
 * Sends a body weight to the API base URI as a token plus a weight query parameter and maps the
 * reply into StatusResponse.
 */
package com.telvirix.android.api;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.api.model.StatusResponse;
import com.telvirix.android.api.util.HttpsUtils;
import com.telvirix.android.model.BodyWeight;
import com.telvirix.android.settings.BridgeSettings;

import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class BodyWeightUploadRequest extends BridgeSpiceRequest<StatusResponse> {
	
	String uri;
	
    /**
     * Delegates with only the weight field, so bodyWeight must not be null and nothing else from
     * the BodyWeight is sent.
     */
    public BodyWeightUploadRequest(BodyWeight bodyWeight) {
        this(bodyWeight.weight);
    }

    public BodyWeightUploadRequest(Float weight) {
        super(StatusResponse.class);

        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(BridgeSettings.getApiBaseUri()+BridgeApi.UPDATE_WEIGHT_PATH);
        builder.queryParam("token", BridgeApplication.getApplication().getToken());
        // The Float is rendered through its toString form, so 70.5f is sent as weight=70.5.
        builder.queryParam("weight", weight);
        uri = builder.build().toUriString();
    }

    @Override
    public StatusResponse loadDataFromNetwork() throws Exception {
        RestTemplate restTemplate = getRestTemplate();
        restTemplate.setRequestFactory(HttpsUtils.getInstance().httpComponentsClientHttpRequestFactory());
        return restTemplate.getForObject(uri, StatusResponse.class);
    }
}
