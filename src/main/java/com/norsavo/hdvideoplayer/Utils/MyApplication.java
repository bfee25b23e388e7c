/*
 * Application subclass that stores itself in a static field when created, so other code can reach
 * its analytics helpers through getInstance. Each tracking method fetches the APP tracker from
 * AnalyticsTrackers and sends one hit. The connectivity setter writes a static field of
 * ConnectivityReceiver, replacing any earlier listener.
 */
package com.norsavo.hdvideoplayer.Utils;

import android.app.Application;

import com.norsavo.hdvideoplayer.Analytics.AnalyticsTrackers;
import com.norsavo.hdvideoplayer.Receivers.ConnectivityReceiver;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application {
    private static MyApplication mInstance;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public synchronized Tracker getGoogleAnalyticsTracker() {
        return AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
    }

    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /**
     * Only one listener is held at a time; passing null clears it.
     */
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    public void trackEvent(String category, String action, String label) {
        getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    /**
     * A null exception is ignored. The description is built from the current thread's name and the
     * exception, and the hit is always reported as non-fatal.
     */
    public void trackException(Exception e) {
        if (e != null) {
            getGoogleAnalyticsTracker().send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(this, null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
        }
    }

    public void trackScreenView(String screenName) {
        Tracker t = getGoogleAnalyticsTracker();
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
        // Pushes queued hits out now rather than waiting for the periodic dispatch.
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }
}
