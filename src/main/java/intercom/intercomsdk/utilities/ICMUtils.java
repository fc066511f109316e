/*
 * Produces a device identifier and persists it through ICMCredentialStore, so that later calls
 * return the stored value. It tries the telephony device id first, then a UUID built from the
 * Android ID and Wi-Fi MAC, then a random UUID. Each source is gated by checkPermission.
 * ICMCredentialStore.setContext must run first.
 */
package intercom.intercomsdk.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import intercom.intercomsdk.credentialstore.ICMCredentialStore;

import java.util.UUID;

public class ICMUtils {

    public static String generateMacId(Context context)
    {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();

        // A null MAC address makes hashCode below throw NullPointerException, which
        // generateDeviceId catches.
        String macAddr = wifiInf.getMacAddress();

        String androidId = ""+ Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The two int hash codes fill the UUID's long halves, so the same Android ID and MAC
        // always give the same string.
        UUID deviceUuid = new UUID(androidId.hashCode(), macAddr.hashCode());
        return deviceUuid.toString();
    }



    public static boolean checkPermission(String permissionType, Context context)
    {
        int res = context.checkCallingOrSelfPermission(permissionType);
        return (res == PackageManager.PERMISSION_GRANTED);
    }



    public static String generateDeviceId(Context context)
    {
        String uuid;
        if (ICMCredentialStore.getDeviceId() == null)
        {
            uuid = null;

            try
            {
                final TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (checkPermission(android.Manifest.permission.READ_PHONE_STATE, context))
                {
                    uuid = telephonyService.getDeviceId();
                    // Fall back to a MAC based id when no telephony id is available
                    if (uuid == null && checkPermission(android.Manifest.permission.ACCESS_WIFI_STATE, context))
                    {
                        uuid = generateMacId(context);
                    }

                }

                else if (checkPermission(android.Manifest.permission.ACCESS_WIFI_STATE, context))
                {
                    uuid = generateMacId(context);
                }
            }
            catch (NullPointerException e){}

            // A NullPointerException from any lookup leaves uuid null, so this random UUID is the
            // last fallback.
            if (uuid == null)
            {
                uuid = UUID.randomUUID().toString();
            }
            // Once stored, later calls take the else branch until clearCredentials removes the id.
            ICMCredentialStore.setDeviceId(uuid);
        }
        else
        {
            uuid = ICMCredentialStore.getDeviceId();
        }

        return uuid;
    }

}
