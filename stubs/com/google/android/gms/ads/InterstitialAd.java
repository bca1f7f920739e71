// Stand-in for the Google Play services ad service (not rebuilt): every request loads a blank ad at
// once; showing it closes it. Listener calls are posted to the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private static final String LOG_TAG = "InterstitialAd";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean loaded;
    private String adUnitId;
    private AdListener listener = new AdListener() {
    };

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i(LOG_TAG, "loadAd " + adUnitId + " test devices " + request.testDevices);
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i(LOG_TAG, "show " + adUnitId);
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdClosed();
            }
        });
    }
}
