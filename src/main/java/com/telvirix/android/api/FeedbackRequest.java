/*
 * Holds a feedback text in a RoboSpice request typed to StatusResponse; it extends SpiceRequest
 * directly, without the RestTemplate setup of BridgeSpiceRequest.
 */
package com.telvirix.android.api;

import com.telvirix.android.api.model.StatusResponse;
import com.octo.android.robospice.request.SpiceRequest;

public class FeedbackRequest extends SpiceRequest<StatusResponse> {
	
	String feedbackText;
	
    public FeedbackRequest(String feedbackText) {
        super(StatusResponse.class);
        this.feedbackText = feedbackText;
    }

    @Override
    public StatusResponse loadDataFromNetwork() throws Exception {
    	
    	return null;
    }

}
