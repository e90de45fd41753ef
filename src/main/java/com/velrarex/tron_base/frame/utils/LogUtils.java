/*
 * Thin wrappers over android.util.Log; e uses the fixed "Wallet" tag, and String.valueOf turns a
 * null message into "null".
 */
package com.velrarex.tron_base.frame.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "Wallet";

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
