/*
 * Reports an API call's success, failure or progress as percent.
 */
package com.telvirix.android.services;

public interface BridgeApiCallback {
    public void onSuccess();
    public void onFailure();
    public void onProgress(float percent);
}
