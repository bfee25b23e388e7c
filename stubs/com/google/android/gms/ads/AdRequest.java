package com.google.android.gms.ads;

/**
 * Stand-in for the Play services ads SDK's AdRequest (the SDK is not served here): a plain request
 * with nothing in it.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
