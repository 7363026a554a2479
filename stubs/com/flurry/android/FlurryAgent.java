// Stand-in for the Flurry analytics agent: only the calls that the bridge makes; it sends nothing
// and logs the calls when logging is on.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static boolean logEnabled = true;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
        log("init");
    }

    public static void onStartSession(Context context) {
        log("onStartSession");
    }

    public static void onEndSession(Context context) {
        log("onEndSession");
    }

    private static void log(String call) {
        if (logEnabled) Log.i("FlurryAgent", call);
    }
}
