/*
 * Picks base URIs for the API, media files and web app from the compile-time MODE, one of four
 * environments, and holds fixed form names, date patterns and other constants. Each URI getter
 * first checks the bridge.server system property, which overrides the MODE choice for all three.
 */
package com.telvirix.android.settings;

public class BridgeSettings {

    public static final String API_BASE_URI_PRODUCTION = "https://site.coachapp.example/api/";
    public static final String API_BASE_URI_STAGING = "http://site.coachstaging.example/api/";
    public static final String API_BASE_URI_DEV = "http://site.coachstaging.example/api/";
    public static final String API_BASE_URI_ALPHA = "https://site.coachapp.example/api/";

    public static final String MEDIA_BASE_URI_PRODUCTION = "https://site.coachapp.example/";
    public static final String MEDIA_BASE_URI_STAGING = "http://site.coachstaging.example/";
    public static final String MEDIA_BASE_URI_DEV = "http://site.coachstaging.example/";
    public static final String MEDIA_BASE_URI_ALPHA = "https://site.coachapp.example/";

    public static final String APP_BASE_URI_PRODUCTION = "https://app.coachapp.example/";
    public static final String APP_BASE_URI_STAGING = "https://staging.coachapp.example/";
    public static final String APP_BASE_URI_ALPHA = "https://alpha.coachapp.example/";
    public static final String APP_BASE_URI_DEV = "https://dev.coachapp.example/";

    /**
     * Codes 1 to 4 that MODE is compared with in every getter's switch.
     */
    public static final int MODE_PRODUCTION = 1;
    public static final int MODE_ALPHA = 2;
    public static final int MODE_STAGING = 3;
    public static final int MODE_DEV = 4;


    /**
     * This is a compile-time constant, so changing environment means editing this value and
     * rebuilding. With production set, the switches return the production URIs unless
     * bridge.server is set.
     */
    public static final int MODE = MODE_PRODUCTION;

    public static final int USER_PROFILE_IMAGE_UPLOAD_SIZE = 300;

    public static final String ASSESSMENT_FORM_NAME = "Performance Log";
    public static final String SELF_ASSESSMENT_FORM_NAME = "Self Assessment";

    /**
     * Zero-padded year, month and day joined by hyphens; DATE_TIME_FORMAT adds a 24-hour clock
     * (HH) with minutes and seconds.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public final static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public final static String SUPPORT_EMAIL = "support@coachapp.example";

    /**
     * The Java system property bridge.server (e.g. http://127.0.0.1:8080/), when set, names the
     * one server behind all three hosts.
     * The empty string is reached only if MODE matches none of the four modes.
     */
    public static String getApiBaseUri(){
        // The property is used as given with "api/" appended, so it must end in "/" to form a
        // valid path.
        if (System.getProperty("bridge.server") != null) {
            return System.getProperty("bridge.server") + "api/";
        }
        switch(MODE){
            case MODE_PRODUCTION :
                return API_BASE_URI_PRODUCTION;
            case MODE_ALPHA :
                return API_BASE_URI_ALPHA;
            case MODE_STAGING:
                return API_BASE_URI_STAGING;
            case MODE_DEV:
                return API_BASE_URI_DEV;
        }
        return "";
    }

    public static String getAppBaseUri(){
        // Unlike getApiBaseUri, this returns the override unchanged, so the app and media getters
        // both give the bare server.
        if (System.getProperty("bridge.server") != null) {
            return System.getProperty("bridge.server");
        }
        switch(MODE){
            case MODE_PRODUCTION :
                return APP_BASE_URI_PRODUCTION;
            case MODE_ALPHA :
                return APP_BASE_URI_ALPHA;
            case MODE_STAGING:
                return APP_BASE_URI_STAGING;
            case MODE_DEV:
                return APP_BASE_URI_DEV;
        }
        return "";
    }

    public static String getMediaBaseUri(){
        if (System.getProperty("bridge.server") != null) {
            return System.getProperty("bridge.server");
        }
        switch(MODE){
            case MODE_PRODUCTION :
                return MEDIA_BASE_URI_PRODUCTION;
            case MODE_ALPHA :
                return MEDIA_BASE_URI_ALPHA;
            case MODE_STAGING:
                return MEDIA_BASE_URI_STAGING;
            case MODE_DEV:
                return MEDIA_BASE_URI_DEV;
        }
        return "";
    }

    /**
     * Reads only MODE, so with a bridge.server override it still reports the MODE name,
     * "Production" for example, while every URI points at the override.
     */
    public static String getEnvironmentName(){
        switch(MODE){
            case MODE_PRODUCTION :
                return "Production";
            case MODE_ALPHA :
                return "Alpha";
            case MODE_STAGING:
                return "Staging";
            case MODE_DEV:
                return "Development";
        }
        return "";
    }

}
