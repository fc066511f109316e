/*
 * Wraps the organization config, keeping a default instance when the reply has no config key.
 */
package com.telvirix.android.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class OrganizationConfigResponse {
	
	public OrganizationConfigApi config = new OrganizationConfigApi();

}
