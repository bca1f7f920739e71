// Stand-in for the Flurry analytics agent (an analytics service, not rebuilt): sessions and events
// are written to logcat.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String LOG_TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.i(LOG_TAG, "session started " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(LOG_TAG, "session ended");
    }

    public static void logEvent(String event) {
        Log.i(LOG_TAG, "event " + event);
    }
}
