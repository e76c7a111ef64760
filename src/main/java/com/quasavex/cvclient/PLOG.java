/*
 * Passes debug, info and error messages on to android.util.Log with the caller's tag unchanged.
 */
package com.quasavex.cvclient;

import android.util.Log;

public class PLOG {
    public static void D(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void I(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void E(String tag, String msg) {
        Log.e(tag, msg);
    }
}
