/*
 * Maps an assessment form reply: status and message strings plus the form data, read from the
 * capitalised JSON key Data.
 */
package com.telvirix.android.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AssessmentFormResponse {
    public String status;
    public String message;
    public AssessmentFormDataApi Data;
}
