package intercom.intercomsdk;

import android.content.Context;
import android.util.Log;

import intercom.intercomsdk.credentialstore.ICMCredentialStore;
import intercom.intercomsdk.utilities.ICMUtils;

/**
 * Stand-in for the Intercom SDK's entry class, which no registry serves: the messaging service
 * cannot be reached, so only the local part is done (key check, stored key and app id, device id,
 * the session's email); nothing is contacted.
 */
public class Intercom {

    private String email;

    public void setApiKey(String apiKey, String appId, Context context) {
        ICMCredentialStore.setContext(context);
        if (ICMCredentialStore.validateApiKey(apiKey, appId)) {
            ICMCredentialStore.setApiKey(apiKey);
            ICMCredentialStore.setAppId(appId);
        } else {
            Log.w("Intercom", "invalid API key or app id, not stored");
        }
    }

    /** The listener, if any, is run once the session has begun. */
    public void beginSessionWithEmail(String email, Context context, Runnable listener) {
        ICMCredentialStore.setContext(context);
        ICMUtils.generateDeviceId(context);
        this.email = email;
        Log.i("Intercom", "session begun for " + email);
        if (listener != null)
            listener.run();
    }

    public void endSession() {
        ICMCredentialStore.clearSessionCredentials();
        email = null;
    }

    public String getEmail() {
        return email;
    }
}
