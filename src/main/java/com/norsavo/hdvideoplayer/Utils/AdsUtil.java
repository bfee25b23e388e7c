/*
 * Wraps Google Mobile Ads calls for one activity. Banner and native views are loaded with a fresh
 * default request each time. One interstitial per instance is loaded on demand and shown only once
 * loaded, after a three-second notice dialog. showInterstitialAd does nothing unless a load
 * started by loadInterstitialAd has completed.
 */
package com.norsavo.hdvideoplayer.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.norsavo.hdvideoplayer.Activities.MainActivity;
import com.norsavo.hdvideoplayer.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdsUtil {

    private Activity context;
    private InterstitialAd interstitialAd;

    /**
     * The activity is the context for the notice dialog and is later cast to MainActivity, so any
     * instance that shows interstitials must be built with a MainActivity.
     */
    public AdsUtil(Activity activity) {
        this.context = activity;
        // The ad unit id comes from string resources and is set once, before any load.
        this.interstitialAd = new InterstitialAd(activity);
        this.interstitialAd.setAdUnitId(activity.getResources().getString(R.string.interstitial_ad_unit_id));
    }

    private boolean isInterstitialLoaded() {
        return this.interstitialAd.isLoaded();
    }

    public void loadBannerAd(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void loadInterstitialAd() {
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void loadNativeAd(NativeExpressAdView nativeExpressAdView) {
        nativeExpressAdView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Handler() binds to the calling thread's looper, so this must be called on a thread with a
     * looper, normally the main thread.
     */
    public void showInterstitialAd() {
        if (isInterstitialLoaded()) {
            View dialogView = LayoutInflater.from(this.context).inflate(R.layout.dialog_box_ads_showing, null);
            final Dialog dialog = new Dialog(this.context, R.style.CustomDialog);
            dialog.setContentView(dialogView);
            dialog.show();
            // Shows a notice dialog first and the interstitial three seconds later
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // The user may already have closed the dialog during the delay, so it is
                    // dismissed only if still open.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // If the activity has stopped within the three seconds, the ad is not shown.
                    if (!((MainActivity) context).isStopped) {
                        interstitialAd.show();
                    }
                }
            }, 3000);
        }
    }
}
