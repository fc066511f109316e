/*
 * Holds the relative endpoint paths that the request classes append to BridgeSettings base URIs by
 * plain string concatenation. Because the paths have no leading slash, each base URI has to end
 * with a slash for the joined URL to be well formed.
 */
package com.telvirix.android.api;

public class BridgeApi {
	/**
	 * These path fields are not final, so any code can reassign them at runtime; the assessment
	 * and config paths below are final.
	 */
	public static String LOGIN_PATH = "auth/login";
	public static String RECOVER_PASSWORD_PATH = "auth/recovery";
	public static String PROFILE_PATH = "athlete/get";
	public static String PROFILE_IMAGE_PATH = "api/athlete/updateimage";
	public static String PROFILE_UPDATE_PATH = "api/athlete/update";
	public static String UPDATE_WEIGHT_PATH = "athlete/weight";
	public static String PROGRAM_PATH = "program/get";
	public static String BLOCK_PROGRESS_PATH = "progress/block";
	public static String COMMENT_PATH = "exercise/comment";
    public static String IMAGE_BASE_PATH = "download/picture/type/exercise_image/id/";
    public static final String ASSESSMENT_FORM_PATH = "assessmentform/getpopulatedassessmentforms";
    public static final String ASSESSMENT_PARAMETER_UPDATE_PATH = "baathleteparameter/updateparameter";
    public static final String ASSESSMENT_RESULT_PATH = "assessmentform/getinfo";
    public static final String ORGANIZATION_CONFIG_PATH = "config/android/v0.0.1";
	
	public static String STATUS_ERROR = "ERROR";
	public static String WRONG_TOKEN_MESSAGE = "Wrong Token";
}
