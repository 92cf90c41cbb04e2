/*
 * Static wrappers over android.util.Log. The format overloads build the message with String.format
 * under Locale.ENGLISH, so numbers and dates come out the same whatever the device locale is.
 */
package com.huawei.hms.ads;

import android.util.Log;

import java.util.Locale;

/**
 * Writes the ad views' log lines to android.util.Log; formats follow String.format.
 */
public final class AdLog {
    public static final String TAG = "AdLog";

    private AdLog() {
    }

    /**
     * True only when the platform allows DEBUG for the AdLog tag, whatever tag is later passed to
     * d.
     */
    public static boolean isDebugEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, String.format(Locale.ENGLISH, format, args));
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, String.format(Locale.ENGLISH, format, args));
    }
}
