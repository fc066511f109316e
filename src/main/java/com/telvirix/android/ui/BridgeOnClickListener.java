/*
 * Logs each click under the given tag as a button-click UI event, then hands the view to the
 * subclass's onBridgeClick.
 */
package com.telvirix.android.ui;

import android.view.View;

import com.telvirix.android.Log;

public abstract class BridgeOnClickListener implements View.OnClickListener{

    private String tag;

    public BridgeOnClickListener(String tag){
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        Log.ui(this, Log.BUTTON_CLICK_ACTION, tag,null);
        onBridgeClick(v);
    }

    public abstract void onBridgeClick(View v);
}
