/*
 * Robolectric tests for the ads and analytics paths: tapping a folder in the folder list puts up
 * an ads dialog and then shows the preloaded interstitial, pausing the activity drops the dialog
 * but keeps the ad, and the application's tracker and connectivity listener are checked directly.
 * The ad tests share openFolder, which records the tap time in tapped. after then runs the main
 * looper to a time measured from that tap, not from when after itself is called.
 */
package com.norsavo.hdvideoplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.norsavo.hdvideoplayer.Activities.MainActivity;
import com.norsavo.hdvideoplayer.Utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsTest {

    private ActivityController<MainActivity> controller;
    private Dialog dialog;
    private InterstitialAd interstitial;
    /**
     * Uptime just before the folder tap. Every wait in after is measured from it, so the time
     * Host.touch spends settling counts toward the delay.
     */
    private long tapped;

    /** Home (native ad), Folders (banner), a folder tapped: the ads dialog is up. */
    private void openFolder() throws Exception {
        Host.start();
        Host.addVideo("Movies", "Beach", "1920x1080", 65000, 1000);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        MainActivity a = controller.get();
        // A non-null request shows the home screen's native ad was asked for before any
        // navigation.
        assertNotNull(((AdView) a.findViewById(R.id.nativeAdView)).request);
        a.findViewById(R.id.btn_folders).performClick();
        Host.settle();
        assertNotNull(((AdView) a.findViewById(R.id.adView)).request);
        tapped = SystemClock.uptimeMillis();
        Host.touch(((RecyclerView) a.findViewById(R.id.rv_folders)).getChildAt(0), false);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.ads_showing), ((TextView) ((ViewGroup) dialog
                .findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        // Read by reflection from the activity's ads helper, so the tests can check whether this
        // same ad object gets used up by showing or is kept.
        interstitial = ReflectionHelpers.getField(a.adsUtil, "interstitialAd");
        assertTrue(interstitial.isLoaded());
    }

    /** Runs the main looper to ms after the tap (confirmed at 300). */
    private void after(long ms) {
        // Idles only the remaining gap. For example, a tap at uptime 10000 with ms 3200 idles up
        // to 13200, however much time touch and settle already used.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(tapped + ms - SystemClock.uptimeMillis()));
    }

    @Test
    public void openingFolderShowsInterstitialAfterThreeSeconds() throws Exception {
        openFolder();
        // At 3.2 s the dialog is still up, and at 3.4 s it is gone and the ad is no longer loaded,
        // which pins the switch to the interstitial between those two times.
        after(3200);
        assertTrue(dialog.isShowing());
        after(3400);
        assertFalse(dialog.isShowing());
        assertFalse(interstitial.isLoaded());
    }

    @Test
    public void pausedActivityClosesDialogAndKeepsInterstitial() throws Exception {
        openFolder();
        // Pausing before the delay ends closes the dialog, and the interstitial stays loaded
        // because it was never shown.
        controller.pause();
        after(3400);
        assertFalse(dialog.isShowing());
        assertTrue(interstitial.isLoaded());
    }

    @Test
    public void trackingSendsHits() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        List<Map<String, String>> hits = app.getGoogleAnalyticsTracker().hits;
        int n = hits.size();
        app.trackScreenView("Home");
        app.trackEvent("Video", "Play", "Beach");
        app.trackException(new IllegalStateException("boom"));
        app.trackException(null);
        // A null exception adds no hit, so four tracking calls give three hits.
        assertEquals(n + 3, hits.size());
        Map<String, String> s = hits.get(n), e = hits.get(n + 1), x = hits.get(n + 2);
        assertEquals("screenview Home", s.get("type") + " " + s.get("screen"));
        assertEquals("event Video Play Beach", e.get("type") + " " + e.get("category") + " " + e.get("action") + " " + e.get("label"));
        // An exception passed in is reported as non-fatal, with the description holding its type
        // and message.
        assertEquals("exception false", x.get("type") + " " + x.get("fatal"));
        assertTrue(x.get("description").contains("IllegalStateException: boom"));
    }

    @Test
    public void connectivityBroadcastReachesListener() {
        Context context = RuntimeEnvironment.getApplication();
        List<Boolean> states = new ArrayList<>();
        ((MyApplication) context).setConnectivityListener(states::add);
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        for (State state : new State[]{State.DISCONNECTED, State.CONNECTED}) {
            // Before each broadcast the active network becomes a Wi-Fi network in the given state,
            // so the receiver reads that state when the broadcast is delivered.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Idling delivers the broadcast; the listener gets false for DISCONNECTED and then
            // true for CONNECTED.
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("[false, true]", states.toString());
    }
}
