/*
 * Maps an athlete reply: a status string and the athlete under the key Data.
 */
package com.telvirix.android.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AthleteApiResponse {
	public String status;
	public AthleteApi Data;
}
