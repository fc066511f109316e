/*
 * Outer wrapper of the program response: status and message strings plus the nested data.
 */
package com.telvirix.android.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * DTO for parsing Json file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProgramApiResponse {

    public String status;

    public String message;

    public ProgramDataApi Data;

}
