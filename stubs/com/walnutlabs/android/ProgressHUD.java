/*
 * Builds a title-less dialog in code, with a spinner and a message label. The static show method
 * creates the dialog, sets its message, cancel settings and listener, then displays it and returns
 * it.
 */
package com.walnutlabs.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the ProgressHUD library, which no registry serves: a dialog with a spinner and a
 * message, its views built in code.
 */
public class ProgressHUD extends Dialog {

    private final TextView message;

    private ProgressHUD(Context context, boolean indeterminate) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(indeterminate);
        layout.addView(spinner);
        message = new TextView(context);
        message.setPadding(padding, 0, 0, 0);
        layout.addView(message);
        setContentView(layout);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
                                   boolean cancelable, OnCancelListener cancelListener) {
        ProgressHUD hud = new ProgressHUD(context, indeterminate);
        hud.setMessage(message);
        hud.setCancelable(cancelable);
        hud.setOnCancelListener(cancelListener);
        hud.show();
        return hud;
    }

    public void setMessage(CharSequence text) {
        message.setText(text);
    }
}
