/*
 * Shows either the legal notice or the privacy policy in a WebView, chosen by the int extra
 * LOAD_KEY: 1 for the legal page, 2 for the privacy policy. The toolbar's home button acts as
 * back.
 */
package com.norsavo.hdvideoplayer.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.norsavo.hdvideoplayer.R;

public class PolicyActivity extends AppCompatActivity {

    public static final String LOAD_KEY = "load_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        String url = "";
        WebView wbv_policy = (WebView) findViewById(R.id.wbv_policy);

        wbv_policy.getSettings().setDomStorageEnabled(true);
        wbv_policy.getSettings().setSaveFormData(false);
        wbv_policy.getSettings().setAllowFileAccessFromFileURLs(true);
        wbv_policy.getSettings().setAllowUniversalAccessFromFileURLs(true);

        wbv_policy.setWebChromeClient(new WebChromeClient());

        // A missing extra reads as 0, which falls to the default case.
        int load_key = getIntent().getIntExtra(LOAD_KEY,0);

        switch (load_key) {
            case 1:
                url = "https://app-docs.example/legal.html";
                break;

            case 2:
                url = "https://app-docs.example/privacy_policy.html";
                break;

            default:
                // Returning before loadUrl leaves the activity open with a blank WebView.
                return;
        }

        wbv_policy.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
