package com.telvirix.android.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * DTO for parsing Json file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatusResponse {

    /**
     * Only status and message are read; unknown keys are ignored by the class annotation.
     */
    public String status;

    public String message;
}
