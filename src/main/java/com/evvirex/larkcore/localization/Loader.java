/*
 * Holds one process-wide Message; update reloads its strings for the context's locale, and
 * getMessage always returns that same object.
 */
package com.evvirex.larkcore.localization;

import android.content.Context;

public class Loader {
    private static String TAG = "localization loader";

    // shared instance
    private final static Message mMessage = new Message();

    public static Message getMessage() {
        return mMessage;
    }

    public static void update(Context context) {
        mMessage.load(context);
    }
}
