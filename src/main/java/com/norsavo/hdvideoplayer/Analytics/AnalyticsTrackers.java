/*
 * Keeps one process-wide instance, created on the first getInstance call, and one Tracker per
 * Target. Each Tracker is created on its first request from the MyApplication instance and the
 * tracking ID resource. Later requests for the same target return that same Tracker. Both methods
 * are synchronized, so concurrent first calls create only one of each.
 */
package com.norsavo.hdvideoplayer.Analytics;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.norsavo.hdvideoplayer.R;
import com.norsavo.hdvideoplayer.Utils.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one analytics Tracker per target, created from the application on first use.
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP
    }

    private static AnalyticsTrackers sInstance;
    /**
     * Filled lazily by get; the only Target is APP, so the map holds at most one entry.
     */
    private final Map<Target, Tracker> mTrackers = new HashMap<>();

    public static synchronized AnalyticsTrackers getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsTrackers();
        }
        return sInstance;
    }

    public synchronized Tracker get(Target target) {
        if (!mTrackers.containsKey(target)) {
            MyApplication application = MyApplication.getInstance();
            mTrackers.put(target, GoogleAnalytics.getInstance(application)
                    .newTracker(application.getString(R.string.analytics_tracking_id)));
        }
        return mTrackers.get(target);
    }
}
