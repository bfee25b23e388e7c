/*
 * Hosts the main screen: a toolbar and navigation drawer whose items swap fragments into one
 * container, open other activities or open the store listing. On Android 6.0 and later it first
 * asks for five runtime permissions, and only once all are held does it run a background task.
 * That task fills the static video and folder lists and then shows the home fragment. Back steps
 * from an opened folder to the screen below it, then from any other screen to home, and only then
 * leaves. The public isStopped flag follows pause and resume, and each resume asks adsUtil for an
 * interstitial ad.
 */
package com.norsavo.hdvideoplayer.Activities;

import android.Manifest;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.norsavo.hdvideoplayer.Fragments.FoldersFragment;
import com.norsavo.hdvideoplayer.Fragments.HomeFragment;
import com.norsavo.hdvideoplayer.Fragments.VideosListFragment;
import com.norsavo.hdvideoplayer.Models.Folder;
import com.norsavo.hdvideoplayer.Models.Video;
import com.norsavo.hdvideoplayer.R;
import com.norsavo.hdvideoplayer.Utils.AdsUtil;
import com.norsavo.hdvideoplayer.Utils.Constants;
import com.norsavo.hdvideoplayer.Utils.VideosAndFoldersUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, Constants {

    /**
     * Request code that lets onRequestPermissionsResult recognise the reply to requestPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    private static final String TAG = "MainActivity";
    /**
     * Static lists shared across the app; they start empty and are replaced by new lists in
     * AsyncLoadVideosAndFolder, not filled in place.
     */
    public static List<Video> videos = new ArrayList<>();
    public static List<Folder> folders = new ArrayList<>();
    public boolean isStopped;
    public AdsUtil adsUtil;
    private ProgressBar prgsLoading;

    /**
     * True only when all five permissions are granted; one missing permission makes onCreate
     * request them instead of loading.
     */
    private boolean checkPermission() {
        int result_accessNetworkState = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_NETWORK_STATE);
        int result_internet = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.INTERNET);
        int result_writeExternalStorage = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result_readExternalStorage = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int result_modifyAudioSetting = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.MODIFY_AUDIO_SETTINGS);

        return result_accessNetworkState == PackageManager.PERMISSION_GRANTED &&
                result_modifyAudioSetting == PackageManager.PERMISSION_GRANTED &&
                result_internet == PackageManager.PERMISSION_GRANTED &&
                result_writeExternalStorage == PackageManager.PERMISSION_GRANTED &&
                result_readExternalStorage == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // The order of this array fixes the indexes read back in onRequestPermissionsResult: 0
        // network state, 1 internet, 2 write storage, 3 read storage, 4 audio settings.
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.MODIFY_AUDIO_SETTINGS}, PERMISSION_REQUEST_CODE);
    }

    private void setupActionBarAndNavigationDrawer() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer button to the drawer; syncState makes its icon
        // match whether the drawer is open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
    }

    /**
     * Cancel only dismisses the dialog, so the permissions stay denied and no load is started from
     * here.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(MainActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    public void checkNavigationDrawerItem(String menuId) {
        // The drawer item of a screen is named after its tag, e.g. "folders" checks nav_folders.
        ((NavigationView) findViewById(R.id.nav_view))
                .setCheckedItem(getResources().getIdentifier("nav_" + menuId, "id", getPackageName()));
    }

    /**
     * The scan runs off the main thread; true leaves the visible fragment in place after the lists
     * refresh, false swaps in the home fragment.
     */
    public void loadVideosAndFoldersList(boolean keepCurrentFragment){
        new AsyncLoadVideosAndFolder().execute(keepCurrentFragment);
    }

    @Override
    public void onBackPressed() {
        // A fragment tagged "open_folder" is removed and the back stack popped, returning to the
        // screen beneath it; any screen other than home is replaced by home; only from home does
        // back leave the activity.
        if (getFragmentManager().findFragmentByTag("open_folder") != null) {
            getFragmentManager()
                    .beginTransaction()
                    .remove(getFragmentManager().findFragmentById(R.id.flyt_show_frag))
                    .commit();
            getFragmentManager().popBackStack();
        } else if(getFragmentManager().findFragmentByTag("home") == null){
            getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in, 0)
                    .replace(R.id.flyt_show_frag, HomeFragment.newInstance(),"home")
                    .commit();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupActionBarAndNavigationDrawer();

        adsUtil = new AdsUtil(this);

        prgsLoading = (ProgressBar) findViewById(R.id.loading);
        prgsLoading.setVisibility(View.INVISIBLE);

        // Before 6.0 permissions are granted at install, so the runtime check applies only from M
        // on; returning skips the load, which onRequestPermissionsResult starts once everything is
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermission();
                return;
            }
        }

        loadVideosAndFoldersList(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // The default case keeps this empty tag, so a fragment shown through it is not found as
        // "home" and back then goes to home.
        String fragmentTag = "";

        Class fragmentClass;
        switch (id) {
            case R.id.nav_about:
                startActivity(new Intent(MainActivity.this, AboutActivity.class));
                return true;
            case R.id.nav_all_videos:
                fragmentClass = VideosListFragment.class;
                fragmentTag = "videos";
                break;
            case R.id.nav_folders:
                fragmentClass = FoldersFragment.class;
                fragmentTag = "folders";
                break;
            case R.id.nav_home:
                fragmentClass = HomeFragment.class;
                fragmentTag = "home";
                break;
            case R.id.nav_rate_us:
                // The market scheme opens an installed store app; when nothing handles it,
                // ActivityNotFoundException falls back to the store's web page.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY drops the store page from the back stack once the user leaves it;
                // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                return true;
            default:
                fragmentClass = VideosListFragment.class;
                break;
        }

        Fragment fragment = null;
        try {
            // newInstance needs a public no-argument constructor; if it throws, the trace is
            // printed and fragment stays null.
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // fade_in animates only the incoming fragment; exit animation 0 makes the old one vanish
        // at once, and replace removes whatever was in flyt_show_frag.
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, 0)
                .replace(R.id.flyt_show_frag, fragment, fragmentTag)
                .commit();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_legal) {
            Intent policyIntent = new Intent(this, PolicyActivity.class);
            // LOAD_KEY 1 selects the legal page in PolicyActivity and 2 the privacy policy.
            policyIntent.putExtra(PolicyActivity.LOAD_KEY, 1);
            startActivity(policyIntent);
        }else if(item.getItemId() == R.id.action_privacy_policy){
            Intent policyIntent = new Intent(this, PolicyActivity.class);
            policyIntent.putExtra(PolicyActivity.LOAD_KEY, 2);
            startActivity(policyIntent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stays true from pause until the next onResume clears it.
        isStopped = true;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array means the request was interrupted, and nothing is done.
                if (grantResults.length > 0) {
                    // These indexes follow the order of the array passed in requestPermission.
                    boolean result_accessNetworkState = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean result_internet = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean result_writeExternalStorage = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean result_readExternalStorage = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                    boolean result_modifyAudioSetting = grantResults[4] == PackageManager.PERMISSION_GRANTED;

                    if (result_accessNetworkState && result_internet && result_writeExternalStorage
                            && result_readExternalStorage && result_modifyAudioSetting) {

                        loadVideosAndFoldersList(false);
                    } else {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The rationale check is true after an earlier denial without "don't
                            // ask again"; only then does the dialog offer to ask again, otherwise
                            // nothing is loaded.
                            if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showMessageOKCancel("You need to allow access to all the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermission();
                                                }
                                            }
                                        });
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStopped = false;
        // Each return to the foreground asks AdsUtil to load an interstitial ad.
        adsUtil.loadInterstitialAd();
    }

    public void setActionBarTitle(String title) {
        // The support action bar exists because onCreate installs the toolbar first.
        getSupportActionBar().setTitle(title);
    }

    /**
     * Scans videos and folders on a worker thread and updates the screen on the main thread; the
     * Boolean argument is keepCurrentFragment.
     */
    public class AsyncLoadVideosAndFolder extends AsyncTask<Boolean, Void, Void>{
        boolean keepCurrentFragment;
        @Override
        protected void onPreExecute() {
            prgsLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Boolean... booleans) {
            // Saved in a field because onPostExecute gets no parameter and needs this choice.
            keepCurrentFragment = booleans[0];
            VideosAndFoldersUtility utility = new VideosAndFoldersUtility(MainActivity.this);
            // The static fields are assigned here on the worker thread.
            videos = utility.fetchAllVideos();
            List<Folder> allFolders = utility.fetchAllFolders();
            // Folders are sorted by name in natural String order, so upper case sorts before lower
            // case, for example "Zoo" before "apps". The list is shared only once it is sorted.
            Collections.sort(allFolders, new Comparator<Folder>() {
                @Override
                public int compare(Folder folder1, Folder folder2) {
                    return folder1.getName().compareTo(folder2.getName());
                }
            });
            folders = allFolders;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground finishes.
            prgsLoading.setVisibility(View.INVISIBLE);
            try {
                if(!keepCurrentFragment){
                    // commitAllowingStateLoss lets the swap go through even if the activity has
                    // already saved its state, where a plain commit throws; any
                    // IllegalStateException still raised is printed, not rethrown.
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.flyt_show_frag, HomeFragment.newInstance(),"home")
                            .commitAllowingStateLoss();
                }
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
    }
}
