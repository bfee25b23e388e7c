package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the Play services analytics SDK (not served here): it hands out trackers that keep
 * their hits; there is no server to dispatch them to.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    public void dispatchLocalHits() {
    }
}
