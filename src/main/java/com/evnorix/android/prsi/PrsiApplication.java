package com.evnorix.android.prsi;

import android.app.Application;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Base application class that keeps a shared instance and provides platform specific features
 * (like {@link com.evnorix.android.prsi.AdsProvider}) and event logging.
 */
public abstract class PrsiApplication extends Application {
    private static final String LOG_TAG = PrsiApplication.class.getSimpleName();

    private static PrsiApplication instance;

    // Only needed if Google Analytics is used
    private HashMap<AnalyticsTrackerName, Tracker> mTrackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();

        // A second onCreate is only logged. The newer instance still replaces the stored one.
        if (PrsiApplication.instance != null) {
            Log.e(LOG_TAG, "PrsiApplication instance is already set");
        }

        PrsiApplication.instance = this;
    }

    /**
     * Null until onCreate has run.
     */
    public static PrsiApplication instance() {
        return PrsiApplication.instance;
    }

    /*
     *  Platform details
     */

    /**
     * @return AdsProvider instance
     */
    public abstract AdsProvider getAdsProvider();

    /**
     * @return Flurry API code
     */
    public abstract String getFlurryApiCode();

    /**
     * @return Id of Google Analytics
     */
    public abstract String getGoogleAnalyticsId();


    /*
     *  Analytics
     */

    //Only needed if Google Analytics is used
    public enum AnalyticsTrackerName {
        RELEASE,
        DEBUG
    }

    public enum LogEventType {
        FLURRY, ANALYTICS, ALL
    }

    /**
     * Logs event

     * @param event text identification of the event
     */
    public void logEvent(String event) {
        logEvent(event, LogEventType.ALL);
    }

    /**
     * Logs event

     * @param event text identification of the event
     * @param eventType type of event logging
     */
    public void logEvent(String event, LogEventType eventType) {
        // A null eventType throws NullPointerException at the switch.
        switch (eventType) {
            case FLURRY:
                logFlurryEvent(event);
                break;
            case ANALYTICS:
                logAnalyticsEvent(event);
                break;
            case ALL:
                logFlurryEvent(event);
                logAnalyticsEvent(event);
                break;
        }

        // Logged to logcat for every event type.
        Log.i(LOG_TAG, "event " + event);
    }

    private void logFlurryEvent(String event) {
        FlurryAgent.logEvent(event);
    }

    private void logAnalyticsEvent(String event) {
        // Events always go to the RELEASE tracker.
        Tracker t = getTracker(AnalyticsTrackerName.RELEASE);
        t.send(new HitBuilders.EventBuilder().setCategory(this.getString(R.string.analytics_category_name)).setAction(event).build());
    }

    /**
     * One Tracker per name is created on first request and cached in mTrackers. Both names use the
     * same Analytics id, but each gets its own Tracker object.
     */
    public Tracker getTracker(AnalyticsTrackerName trackerName) {
        if (!mTrackers.containsKey(trackerName)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = trackerName == AnalyticsTrackerName.RELEASE ? createReleaseTracker(analytics) : createDebugTracker(analytics);
            mTrackers.put(trackerName, t);
        }

        return mTrackers.get(trackerName);
    }

    private Tracker createReleaseTracker(GoogleAnalytics analytics) {
        return analytics.newTracker(this.getGoogleAnalyticsId());
    }

    private Tracker createDebugTracker(GoogleAnalytics analytics) {
        return analytics.newTracker(this.getGoogleAnalyticsId());
    }
}
