/*
 * Shows the app's version name, read from the package manager for the app's own package and
 * formatted by the version string resource into tv_version.
 */
package com.norsavo.hdvideoplayer.Activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.norsavo.hdvideoplayer.R;

/**
 * The about screen: the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the stack trace is printed and tv_version keeps the text from
            // its layout.
            e.printStackTrace();
        }
    }
}
