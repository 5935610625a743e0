/*
 * Sends every event to the debug log under one tag. Both tooltip overloads go through trackEvent;
 * the three-argument one joins its parts as "event: message", so ("shown", "x") logs "shown: x".
 * The Context argument is passed along but never read.
 */
package com.dalrinex.utils;

import android.content.Context;

/**
 * Records the screen's events. The plainest working form: each event is written to the log.
 */
public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";

    public static void trackEvent(Context context, String event) {
        DebugLog.log(TAG, event);
    }

    public static void trackTooltipEvent(Context context, String event) {
        trackEvent(context, event);
    }

    public static void trackTooltipEvent(Context context, String event, String message) {
        trackEvent(context, event + ": " + message);
    }
}
