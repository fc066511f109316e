/*
 * Maps the reply to an assessment parameter upload; primitive fields are left at 0 when a key is
 * absent, and recordedAt stays a raw string.
 */
package com.telvirix.android.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AssessmentParameterUploadResponse {

    public int reps;
    public int experience;
    public int parameterId;
    public int athleteParameterId;
    public String recordedAt;
    public int athleteId;
    public double valueDouble;
    public int valueInt;
	
}
