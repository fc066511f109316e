/*
 * Maps a login reply: the session token plus a status and message.
 */
package com.telvirix.android.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class LoginApiResponse {
	
	public String token;
	public String status;
	public String message;

}
