/*
 * Maps organization settings whose values may arrive quoted or as strings, normalising them into
 * plain strings and booleans. Every field starts with a default, so keys missing from the reply
 * leave the strings empty and the flags true.
 */
package com.telvirix.android.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class OrganizationConfigApi {
	
	public String organizationId = "";
	public boolean showPerformanceLog = true;
	public boolean showSelfAssessment = true;
	public boolean showStats = true;
	public String placeholderImage = "";
	
	@JsonProperty("organizationId")
	public void setOrganizationId(String value) {
		// A quote anywhere causes the first and last characters to be cut off, so "42" becomes 42;
		// a null value becomes an empty string.
		if (value != null && value.contains("\"")) {
			this.organizationId = value.substring(1, value.length() - 1);
		} else {
			this.organizationId = value != null ? value : "";
		}
	}
	
	@JsonProperty("showPerformanceLog")
	public void setShowPerformanceLog(String value) {
		// Matches only the all-lowercase or all-uppercase spelling anywhere in the text, so False,
		// null or any other text leaves the flag true.
		if (value != null && (value.contains("false") || value.contains("FALSE"))) {
			this.showPerformanceLog = false;
		} else {
			this.showPerformanceLog = true;
		}
	}
	
	@JsonProperty("showSelfAssessment")
	public void setShowSelfAssessment(String value) {
		if (value != null && (value.contains("false") || value.contains("FALSE"))) {
			this.showSelfAssessment = false;
		} else {
			this.showSelfAssessment = true;
		}		
	}
	
	@JsonProperty("showStats")
	public void setShowStats(String value) {
		if (value != null && (value.contains("false") || value.contains("FALSE"))) {
			this.showStats = false;
		} else {
			this.showStats = true;
		}		
	}
	
	@JsonProperty("placeholderImage")
	public void setPlaceholderImage(String value) {
		if (value != null && value.contains("\"")) {
			this.placeholderImage = value.substring(1, value.length() - 1);
		} else {
			this.placeholderImage = value != null ? value : "";
		}
	} 

}
