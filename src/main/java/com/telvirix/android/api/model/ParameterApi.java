/*
 * Maps one athlete parameter; AthleteApi compares parameterName with the two type constants to
 * pick out height and weight.
 */
package com.telvirix.android.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ParameterApi {
	
	public static final String PARAMETER_TYPE_HEIGHT = "Height";
	public static final String PARAMETER_TYPE_WEIGHT = "Body Weight";

	public String parameterId;
	public String parameterName;
	public Float value;

}
