// Stand-in for the Flurry mediation logger (an ad service, not rebuilt): writes to logcat.
package com.google.ads.mediation.flurry.a.e;

import android.util.Log;

public final class a {
    public static void a(String tag, String message) {
        Log.d(tag, message);
    }
}
