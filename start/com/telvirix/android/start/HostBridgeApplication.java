package com.telvirix.android.start;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.telvirix.android.BridgeApplication;

import java.io.InputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, not the app's: Robolectric gives the package no signature, while a device
 * always has one. Before the real onCreate runs, this gives the package the certificate of the
 * debug key that the build makes (CN=Android Debug,O=Android,C=US), as a debug install has. And
 * as on a device, unbinding a service does not call the connection's onServiceDisconnected.
 */
public class HostBridgeApplication extends BridgeApplication {

    @Override
    public void onCreate() {
        // A missing /debug.cer gives a null stream, and the failure is rethrown below as
        // IllegalStateException.
        try (InputStream in = HostBridgeApplication.class.getResourceAsStream("/debug.cer")) {
            PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
            info.signatures = new Signature[] { new Signature(in.readAllBytes()) };
        } catch (Exception e) {
            throw new IllegalStateException("no debug certificate: build the project first", e);
        }
        // This is set before super.onCreate, so it also covers services that the app binds while
        // it starts.
        shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false);
        super.onCreate();
    }
}
