/*
 * Robolectric tests of moving around the app: the runtime permission request and its denial, the
 * home buttons, the navigation drawer and its items, the rate-us fallback, the options menu's
 * policy pages, and the back path from a folder to exit. Most tests begin with start, which sets
 * up the host with one video and builds MainActivity. They check which screen is up through shows,
 * which looks a fragment up by tag; the tags used are home, videos, folders and open_folder.
 */
package com.norsavo.hdvideoplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norsavo.hdvideoplayer.Activities.AboutActivity;
import com.norsavo.hdvideoplayer.Activities.MainActivity;
import com.norsavo.hdvideoplayer.Activities.PolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import mediastore.MediaStoreProvider;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private MainActivity start() throws Exception {
        Host.start();
        Host.addVideo("Movies/Holiday", "Beach", "1920x1080", 65000, 3000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        return activity;
    }

    private static boolean shows(Activity activity, String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag) != null;
    }

    @Test
    public void withoutPermissionsItAsksLoadsOnceAllAreGrantedAndExplainsAfterADenial() throws Exception {
        // Only the provider is registered, not Host.start, so no permission is granted and the
        // activity must ask.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Host.addVideo("Movies/Holiday", "Beach", "1920x1080", 65000, 3000);
        // The video list is static, so it is emptied first so that the later checks count only
        // this activity's load.
        MainActivity.videos.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // All five permissions are asked for in one request, and no home screen is shown while
        // they are missing.
        assertEquals(5, asked.length);
        assertNull(activity.getFragmentManager().findFragmentByTag("home"));

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // One denial among the five, with a rationale to show, brings up the explanation dialog
        // and loads nothing.
        int[] results = {0, 0, PackageManager.PERMISSION_DENIED, 0, 0};
        activity.onRequestPermissionsResult(200, asked, results);
        assertEquals("You need to allow access to all the permissions",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(MainActivity.videos.isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // A zero-filled array means every permission is granted, since PERMISSION_GRANTED is 0.
        // With the grants now real, the activity loads the one video and shows home.
        activity.onRequestPermissionsResult(200, asked, new int[5]);
        Host.settle();
        assertEquals(1, MainActivity.videos.size());
        assertTrue(shows(activity, "home"));
    }

    @Test
    public void homeLeadsToAllVideosAndFolders() throws Exception {
        MainActivity activity = start();
        assertEquals("HD Video Player", activity.getSupportActionBar().getTitle());
        // The home screen's native ad must have been requested.
        assertNotNull(((com.google.android.gms.ads.AdView) activity.findViewById(R.id.nativeAdView)).request);
        activity.findViewById(R.id.btn_all_videos).performClick();
        Host.settle();
        assertTrue(shows(activity, "videos"));
        // Back from All Videos returns home, where the Folders button is clicked next.
        activity.onBackPressed();
        Host.settle();
        activity.findViewById(R.id.btn_folders).performClick();
        Host.settle();
        assertTrue(shows(activity, "folders"));
    }

    /** The drawer's slide ends once time has passed and it scrolls. */
    private static void settle(DrawerLayout drawer) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() throws Exception {
        MainActivity activity = start();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The navigation button is found as an ImageButton child of the toolbar rather than by id,
        // and each such child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(R.id.nav_folders, 0);
        settle(drawer);
        assertTrue(shows(activity, "folders"));
        // Choosing an item checks it and closes the drawer.
        assertTrue(navigationView.getMenu().findItem(R.id.nav_folders).isChecked());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        navigationView.getMenu().performIdentifierAction(R.id.nav_all_videos, 0);
        Host.settle();
        assertTrue(shows(activity, "videos"));
        navigationView.getMenu().performIdentifierAction(R.id.nav_home, 0);
        Host.settle();
        assertTrue(navigationView.getMenu().findItem(R.id.nav_home).isChecked());

        navigationView.getMenu().performIdentifierAction(R.id.nav_about, 0);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The About screen is built from the started intent and shows the version text.
        assertEquals("Version 1.0", ((TextView) aboutActivity.findViewById(R.id.tv_version)).getText().toString());

        navigationView.getMenu().performIdentifierAction(R.id.nav_rate_us, 0);
        // Without activity checks, the store intent is recorded as started.
        assertEquals("market://details?id=com.norsavo.hdvideoplayer", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateUsOpensTheWebPageWhenNoStoreAppAnswers() throws Exception {
        MainActivity activity = start();
        String page = "http://play.google.com/store/apps/details?id=com.norsavo.hdvideoplayer";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web-page intent has a resolver, and checkActivities makes starting an
        // unresolved intent fail, so the page is what ends up started.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Called directly on the activity, without opening the drawer.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_rate_us));
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void optionsMenuOpensLegalAndPrivacyPagesAndUpReturns() throws Exception {
        MainActivity activity = start();
        // Index 0 builds the intent by hand with no page, and the page then loaded is null.
        String[] pages = {null, "https://app-docs.example/legal.html", "https://app-docs.example/privacy_policy.html"};
        int[] items = {0, R.id.action_legal, R.id.action_privacy_policy};
        for (int i = 0; i < pages.length; i++) {
            Intent intent = new Intent(activity, PolicyActivity.class);
            if (i > 0) {
                shadowOf(activity).clickMenuItem(items[i]);
                // For menu items, the intent is the one the activity started.
                intent = shadowOf(activity).getNextStartedActivity();
            }
            PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
            assertEquals(pages[i], shadowOf((android.webkit.WebView) policy.findViewById(R.id.wbv_policy)).getLastLoadedUrl());
            // Up on the toolbar finishes the page.
            shadowOf(policy).clickMenuItem(android.R.id.home);
            assertTrue(policy.isFinishing());
        }
    }

    @Test
    public void backGoesFromAFolderToItsListThenHomeThenLeaves() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.btn_folders).performClick();
        Host.settle();
        Host.touch(((RecyclerView) activity.findViewById(R.id.rv_folders)).getChildAt(0), false);
        // Tapping the first folder shows its videos under the open_folder tag.
        assertTrue(shows(activity, "open_folder"));
        activity.onBackPressed();
        Host.settle();
        assertTrue(shows(activity, "folders"));
        activity.onBackPressed();
        Host.settle();
        assertTrue(shows(activity, "home"));
        // Back on home leaves the app by finishing the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
