/*
 * Gives the display width and height from the default display's metrics, either as raw pixel
 * counts or as pixels divided by the density factor. The two string constants are the only
 * accepted unit keys, and each call queries the WindowManager again.
 */
package com.norsavo.hdvideoplayer.Utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Behaves the same as ScreenUtil: unit must be DPI or PIXEL exactly, otherwise -1; a null unit
 * throws.
 */
public class ScreenUtility {
    public static final String DPI = "dpi";
    public static final String PIXEL = "pixel";

    /**
     * Example: 720 px wide at density 2.0 gives 720 for PIXEL and 360 for DPI.
     */
    public static float getDeviceWidth(Context context, String unit) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Strings are compared with equals, so "Pixel" does not match and returns -1.
        switch (unit) {
            case PIXEL:
                return displayMetrics.widthPixels;
            case DPI:
                // The width in density-independent units
                return displayMetrics.widthPixels / displayMetrics.density;
            default:
                return -1.0f;
        }
    }

    /**
     * Example: 1280 px high at density 2.0 gives 1280 for PIXEL and 640 for DPI.
     */
    public static float getDeviceHeight(Context context, String unit) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        switch (unit) {
            case PIXEL:
                return displayMetrics.heightPixels;
            case DPI:
                // The height in density-independent units
                return displayMetrics.heightPixels / displayMetrics.density;
            default:
                return -1.0f;
        }
    }
}
