/*
 * Static switch in front of android.util.Log. Logging stays off until setLogging(true) is called,
 * and one flag controls every caller in the process.
 */
package com.hf.appliftsdk.android.utils;

import android.util.Log;

/**
 * The SDK's log: passes to android.util.Log only while logging is on (AppLiftSDK.setLogging).
 */
public class ALLog {

    private static boolean mLogging = false;

    public static void setLogging(boolean enabled) {
        mLogging = enabled;
    }

    public static void d(String tag, String msg) {
        // String.valueOf logs a null message as the text null.
        if (mLogging) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (mLogging) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (mLogging) Log.e(tag, String.valueOf(msg));
    }
}
