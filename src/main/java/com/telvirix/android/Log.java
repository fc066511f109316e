/*
 * Static front end over the noveo LoggerManager, keying each logger on the runtime class of the
 * object passed as logger. The category methods (ui, api, model, activity, pageview) send a Google
 * Analytics event and also write a verbose log line. Among the level methods, only the format-only
 * w and e overloads also send analytics, under "warning" and "error". Every analytics call reaches
 * its context through BridgeApplication.getApplication(), so it needs onCreate to have assigned
 * the instance.
 */
package com.telvirix.android;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

public final class Log {

    public static final String BUTTON_CLICK_ACTION = "button_click";
    public static final String ACTIVITY_LIFECYCLE = "activity_lifecycle";

    /**
     * Throwing here also stops instantiation through reflection.
     */
    private Log() {
        throw new UnsupportedOperationException();
    }

    public static boolean isEnabled(Object logger, Logger.Level level) {
        // Only the argument's class matters; passing a Class object keys the logger on
        // java.lang.Class rather than on the class it names.
        return LoggerManager.getLogger(logger.getClass()).isEnabled(level);
    }

    public static void print(Object logger, Logger.Level level, String text, Throwable throwable) {
        LoggerManager.getLogger(logger.getClass()).print(level, text, throwable);
    }

    public static void print(Object logger, Logger.Level level, Throwable throwable, String format, Object... arguments) {
        LoggerManager.getLogger(logger.getClass()).print(level, throwable, format, arguments);
    }

    /**
     * Builds a single event with category, action, label and value through EasyTracker, using the
     * application's base context.
     */
    private static void sendAnalytics(String category, String action, String label, Long value) {

        EasyTracker easyTracker = EasyTracker.getInstance(BridgeApplication.getApplication().getBaseContext());

        easyTracker.send(MapBuilder
                        .createEvent(category,     // Event category (required)
                                action,  // Event action (required)
                                label,   // Event label
                                value)           // Event value
                        .build()
        );
    }

    /**
     * Writes two verbose lines, a fixed marker and then the formatted category, action, label and
     * value.
     */
    public static void ui(Object logger, String action, String label, Long value) {
        String category = "ui_action";
        sendAnalytics( category, action, label, value );
        LoggerManager.getLogger(logger.getClass()).v("yeah");
        LoggerManager.getLogger(logger.getClass()).v("%s %s %s %d", category, action, label, value);

    }
    /**
     * Same pattern as ui under the "api_action" category; BridgeApplication's service connection
     * reports through here.
     */
    public static void api(Object logger, String action, String label, Long value) {
        String category = "api_action";
        sendAnalytics( category, action, label, value );
        LoggerManager.getLogger(logger.getClass()).v("%s %s %s %d", category, action, label, value);
    }
    /**
     * Same pattern under "model_action", "activity_action" and "pageview_action" in this and the
     * next two methods.
     */
    public static void model(Object logger, String action, String label, Long value) {
        String category = "model_action";
        sendAnalytics( category, action, label, value );
        LoggerManager.getLogger(logger.getClass()).v("%s %s %s %d", category, action, label, value);
    }
    public static void activity(Object logger, String action, String label, Long value) {
        String category = "activity_action";
        sendAnalytics( category, action, label, value );
        LoggerManager.getLogger(logger.getClass()).v("%s %s %s %d", category, action, label, value);
    }
    public static void pageview(Object logger, String action, String label, Long value) {
        String category = "pageview_action";
        sendAnalytics( category, action, label, value );
        LoggerManager.getLogger(logger.getClass()).v("%s %s %s %d", category, action, label, value);
    }


    /**
     * These plain text-and-throwable overloads pass straight through to the logger and never send
     * analytics.
     */
    public static void v(Object logger, String text, Throwable throwable) {
        LoggerManager.getLogger(logger.getClass()).v(text, throwable);
    }

    public static void d(Object logger, String text, Throwable throwable) {
        LoggerManager.getLogger(logger.getClass()).d(text, throwable);
    }

    public static void i(Object logger, String text, Throwable throwable) {
        LoggerManager.getLogger(logger.getClass()).i(text, throwable);
    }

    public static void w(Object logger, String text, Throwable throwable) {
        LoggerManager.getLogger(logger.getClass()).w(text, throwable);
    }

    public static void e(Object logger, String text, Throwable throwable) {
        LoggerManager.getLogger(logger.getClass()).e(text, throwable);
    }

    public static void a(Object logger, String text, Throwable throwable) {
        LoggerManager.getLogger(logger.getClass()).a(text, throwable);
    }

    /**
     * Throwable-only overloads, also log-only.
     */
    public static void v(Object logger, Throwable throwable) {
        LoggerManager.getLogger(logger.getClass()).v(throwable);
    }

    public static void d(Object logger, Throwable throwable) {
        LoggerManager.getLogger(logger.getClass()).d(throwable);
    }

    public static void i(Object logger, Throwable throwable) {
        LoggerManager.getLogger(logger.getClass()).i(throwable);
    }

    public static void w(Object logger, Throwable throwable) {
        LoggerManager.getLogger(logger.getClass()).w(throwable);
    }

    public static void e(Object logger, Throwable throwable) {
        LoggerManager.getLogger(logger.getClass()).e(throwable);
    }

    public static void a(Object logger, Throwable throwable) {
        LoggerManager.getLogger(logger.getClass()).a(throwable);

    }

    /**
     * Throwable-plus-format overloads: log-only, with formatting left to the logger.
     */
    public static void v(Object logger, Throwable throwable, String format, Object... arguments) {
        LoggerManager.getLogger(logger.getClass()).v(throwable, format, arguments);
    }

    public static void d(Object logger, Throwable throwable, String format, Object... arguments) {
        LoggerManager.getLogger(logger.getClass()).d(throwable, format, arguments);
    }

    public static void i(Object logger, Throwable throwable, String format, Object... arguments) {
        LoggerManager.getLogger(logger.getClass()).i(throwable, format, arguments);
    }

    public static void w(Object logger, Throwable throwable, String format, Object... arguments) {
        LoggerManager.getLogger(logger.getClass()).w(throwable, format, arguments);
    }

    public static void e(Object logger, Throwable throwable, String format, Object... arguments) {
        LoggerManager.getLogger(logger.getClass()).e(throwable, format, arguments);
    }

    public static void a(Object logger, Throwable throwable, String format, Object... arguments) {
        LoggerManager.getLogger(logger.getClass()).a(throwable, format, arguments);
    }

    /**
     * Overload choice decides analytics. For example, w(this, "text", t) picks the exact (Object,
     * String, Throwable) form and only logs, while w(this, "text") falls to the varargs form below
     * and also sends an event.
     */
    public static void v(Object logger, String format, Object... arguments) {
        LoggerManager.getLogger(logger.getClass()).v(format, arguments);
    }

    public static void d(Object logger, String format, Object... arguments) {
        LoggerManager.getLogger(logger.getClass()).d(format, arguments);
    }

    public static void i(Object logger, String format, Object... arguments) {
        LoggerManager.getLogger(logger.getClass()).i(format, arguments);
    }

    public static void w(Object logger, String format, Object... arguments) {
        String category = "warning";
        // The label is the raw format string, not the formatted message, so events with different
        // arguments share one label; the value is null.
        sendAnalytics( category, category, format, null );
        LoggerManager.getLogger(logger.getClass()).w(format, arguments);
    }

    public static void e(Object logger, String format, Object... arguments) {
        String category = "error";
        // Same as w, with "error" as both category and action.
        sendAnalytics( category, category, format, null );
        LoggerManager.getLogger(logger.getClass()).e(format, arguments);
    }

    public static void a(Object logger, String format, Object... arguments) {
        LoggerManager.getLogger(logger.getClass()).a(format, arguments);
    }


}
