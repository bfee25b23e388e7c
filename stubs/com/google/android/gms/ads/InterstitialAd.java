package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Play services ads SDK's interstitial: loadAd makes it loaded at once, and show
 * uses the loaded ad up; nothing is fetched or shown.
 */
public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
