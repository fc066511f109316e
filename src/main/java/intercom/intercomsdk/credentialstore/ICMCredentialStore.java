package intercom.intercomsdk.credentialstore;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 Stores user's Intercom credentials in shared preferences and makes them available to other internal classes.
 */
public class ICMCredentialStore
{

    /**
     * All accessors read this context, so setContext must run before any getter or setter; until
     * then they throw on the null context.
     */
    static private Context intercomContext;
    /**
     * Cached flag, refreshed from stored HMAC presence by checkSecureMode; enableSecureMode and
     * the clear methods also set it directly.
     */
    static private boolean secureMode = false;


    static public void setContext(Context context)
    {
        intercomContext = context;
        // Reset first so a new context with no stored HMAC does not inherit a true flag from an
        // earlier context.
        secureMode = false;
        ICMCredentialStore.checkSecureMode();
    }


    /**
     Verifies that API Key is syntactically valid based on the following rules:
     - First 12 characters are "android_sdk-"
     - Total length is at least 52 characters
     AppId is required to be non-empty

     @param apiKey API key as a String
     @param appId App ID as a String
     */
    static public Boolean validateApiKey(String apiKey, String appId)
    {
        // The length check before substring keeps substring(0, 12) from throwing on short keys;
        // the later >= 52 test makes the > 12 test redundant for passing keys. Null arguments
        // throw rather than return false.
        if (apiKey.length() > 12 && appId.length() > 0 && apiKey.substring(0, 12).equals("android_sdk-") && apiKey.length() >= 52)
        {
            return true;
        }
        return false;
    }


    /**
     Method for storing the API Key by the Intercom SDK.

     @param apiKey String representing the API key to be stored.
     */
    static public void setApiKey(String apiKey)
    {
        // Writes use apply(), so the value is in memory at once but reaches disk asynchronously.
        SharedPreferences settings = intercomContext.getSharedPreferences("INTERCOM_SDK_PREFS", Context.MODE_PRIVATE);
        settings.edit().putString("ApiKey", apiKey).apply();
    }


    /**
     Method for storing the APP ID by the Intercom SDK.

     @param appId String representing the App ID to be stored.
     */
    static public void setAppId(String appId)
    {
        SharedPreferences settings = intercomContext.getSharedPreferences("INTERCOM_SDK_PREFS", Context.MODE_PRIVATE);
        settings.edit().putString("AppId", appId).apply();
    }


    /**
     Getter method to retrieve the current API Key stored in the Intercom SDK.
     Returns null if no API Key is stored.
     */
    static public String getApiKey()
    {
        SharedPreferences settings = intercomContext.getSharedPreferences("INTERCOM_SDK_PREFS", Context.MODE_PRIVATE);
        return settings.getString("ApiKey", null);
    }


    /**
     Stores the device id.

     @param deviceID the id of the device.
     */
    static public void setDeviceId(String deviceID)
    {
        SharedPreferences settings = intercomContext.getSharedPreferences("INTERCOM_SDK_PREFS", Context.MODE_PRIVATE);
        settings.edit().putString("DeviceId", deviceID).apply();
    }


    /**
     Getter method to retrieve the current Device Id stored in the Intercom SDK.
     Returns null if no Device Id is stored.
     */
    static public String getDeviceId()
    {
        SharedPreferences settings = intercomContext.getSharedPreferences("INTERCOM_SDK_PREFS", Context.MODE_PRIVATE);
        return settings.getString("DeviceId", null);
    }


    /**
     Getter method to retrieve the current App ID stored in the Intercom SDK.
     Returns nil if no App ID is stored.
     */
    static public String getAppId()
    {
        SharedPreferences settings = intercomContext.getSharedPreferences("INTERCOM_SDK_PREFS", Context.MODE_PRIVATE);
        return settings.getString("AppId", null);
    }


    /**
     Method for storing the User ID by the Intercom SDK.

     @param intercomUserId String representing the User ID to be stored.
     */
    static public void setIntercomUserId(String intercomUserId)
    {
        SharedPreferences settings = intercomContext.getSharedPreferences("INTERCOM_SDK_PREFS", Context.MODE_PRIVATE);
        // The "intercomsdk-session-" prefix marks this key for removal by clearSessionCredentials;
        // ApiKey, AppId and DeviceId lack it and survive.
        settings.edit().putString("intercomsdk-session-IntercomUserId", intercomUserId).apply();
    }


    /**
     Getter method to retrieve the current User ID stored in the Intercom SDK.
     Returns nil if no User ID is stored.
     */
    static public String getIntercomUserId()
    {
        SharedPreferences settings = intercomContext.getSharedPreferences("INTERCOM_SDK_PREFS", Context.MODE_PRIVATE);
        return settings.getString("intercomsdk-session-IntercomUserId", null);
    }


    /**
     Method for storing access token by the Intercom SDK.

     @param accessToken String representing the access token to be stored.
     */
    static public void setAccessToken(String accessToken)
    {
        SharedPreferences settings = intercomContext.getSharedPreferences("INTERCOM_SDK_PREFS", Context.MODE_PRIVATE);
        settings.edit().putString("intercomsdk-session-AccessToken", accessToken).apply();
    }


    /**
     Getter method to retrieve the current access token stored in the Intercom SDK.
     Returns nil if no access token is stored.
     */
    static public String getAccessToken()
    {
        SharedPreferences settings = intercomContext.getSharedPreferences("INTERCOM_SDK_PREFS", Context.MODE_PRIVATE);
        return settings.getString("intercomsdk-session-AccessToken", null);
    }


    /**
     Stores data and HMAC required for enabling Secure Mode
     for the current user

     @param data String for the secure mode 'Data'
     @param hmac String for the secure mode 'HMAC'
     */
    static public void enableSecureMode(String data, String hmac)
    {
        secureMode = true;
        // Secure mode values live in a separate file, INTERCOM_SDK_DATA; clearCredentials and
        // clearSessionCredentials remove them there too.
        SharedPreferences settings = intercomContext.getSharedPreferences("INTERCOM_SDK_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("intercomsdk-session-SecureMode_Data", data);
        editor.putString("intercomsdk-session-SecureMode_HMAC", hmac);
        editor.apply();
    }


    /**
     Returns secure mode status of the Intercom SDK.

     @return @code true @endcode if secure mode has been enabled. @code false @endcode otherwise.
     */
    static public boolean isSecureMode()
    {
        // Re-derives the flag from storage, where the clear methods have removed the HMAC.
        ICMCredentialStore.checkSecureMode();
        return secureMode;
    }


    /**
     Getter method to retrieve the current Secure Mode Data stored in the Intercom SDK.

     @return @code nil @endcode if no Secure Mode Data has been stored
     */
    static public String getSecureModeData()
    {
        SharedPreferences settings = intercomContext.getSharedPreferences("INTERCOM_SDK_DATA", Context.MODE_PRIVATE);
        return settings.getString("intercomsdk-session-SecureMode_Data", null);
    }


    /**
     Getter method to retrieve the current Secure Mode HMAC stored in the Intercom SDK.

     @return @code null @endcode if no Secure Mode HMAC has been stored
     */
    static public String getSecureModeHmac()
    {
        SharedPreferences settings = intercomContext.getSharedPreferences("INTERCOM_SDK_DATA", Context.MODE_PRIVATE);
        return settings.getString("intercomsdk-session-SecureMode_HMAC", null);
    }


    /**
     Removes all stored credentials used by the Intercom SDK.
     */
    static public void clearCredentials()
    {
        // The flag, INTERCOM_SDK_PREFS and the secure mode data are reset; the device id is also
        // removed, so the next generateDeviceId call creates a new one.
        ICMCredentialStore.secureMode = false;
        SharedPreferences settings = intercomContext.getSharedPreferences("INTERCOM_SDK_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear().apply();
        intercomContext.getSharedPreferences("INTERCOM_SDK_DATA", Context.MODE_PRIVATE).edit().clear().apply();
    }


    /**
     Removes credentials used by the Intercom SDK for the current user session.
     */
    static public void clearSessionCredentials()
    {
        ICMCredentialStore.secureMode = false;
        SharedPreferences settings = intercomContext.getSharedPreferences("INTERCOM_SDK_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Keys are read from the stored snapshot and removed through the editor, so the map is not
        // modified while iterating.
        Map<String, ?> keys = settings.getAll();
        for (Map.Entry<String, ?> entry : keys.entrySet())
        {
            if(entry.getKey().startsWith("intercomsdk-session-"))
            {
                editor.remove(entry.getKey());
            }
        }

        editor.apply();
        intercomContext.getSharedPreferences("INTERCOM_SDK_DATA", Context.MODE_PRIVATE).edit()
                .remove("intercomsdk-session-SecureMode_Data").remove("intercomsdk-session-SecureMode_HMAC").apply();
    }


    /**
     Ensures secure mode is enabled if secure mode credentials are present
     */
    static public void checkSecureMode()
    {
        // With no context yet, the flag keeps its previous value instead of failing.
        if (ICMCredentialStore.intercomContext != null)
        {
            SharedPreferences settings = intercomContext.getSharedPreferences("INTERCOM_SDK_DATA", Context.MODE_PRIVATE);
            // Only the HMAC decides the mode; a stored Data value alone does not enable it.
            if (settings.getString("intercomsdk-session-SecureMode_HMAC", null) != null)
            {
                secureMode = true;
            }
            else
            {
                secureMode = false;
            }
        }
    }

}
