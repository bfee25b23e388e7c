package com.norsavo.hdvideoplayer.Utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Unit strings must match DPI or PIXEL exactly, case included; any other value yields -1, and a
 * null unit throws.
 */
public class ScreenUtil {
    public static final String DPI = "dpi";
    public static final String PIXEL = "pixel";

    public static float getDeviceWidth(Context context, String unit) {
        WindowManager wm = (WindowManager) context.getSystemService("window");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // 0 for pixels, 1 for dpi, -1 for any other unit
        int i = -1;
        // Matches on hashCode first and then equals, so a different string sharing the hash still
        // falls through to -1.
        switch (unit.hashCode()) {
            case 99677:
                if (unit.equals(DPI)) {
                    i = 1;
                }
                break;
            case 106680966:
                if (unit.equals(PIXEL)) {
                    i = 0;
                }
                break;
        }
        switch (i) {
            case 0:
                return (float) displayMetrics.widthPixels;
            case 1:
                // The width in density-independent units
                return displayMetrics.widthPixels / displayMetrics.density;
            default:
                return -1.0f;
        }
    }

    public static float getDeviceHeight(Context context, String unit) {
        WindowManager wm = (WindowManager) context.getSystemService("window");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // 0 for pixels, 1 for dpi, -1 for any other unit
        int i = -1;
        switch (unit.hashCode()) {
            case 99677:
                if (unit.equals(DPI)) {
                    i = 1;
                }
                break;
            case 106680966:
                if (unit.equals(PIXEL)) {
                    i = 0;
                }
                break;
        }
        switch (i) {
            case 0:
                return (float) displayMetrics.heightPixels;
            case 1:
                // The height in density-independent units
                return displayMetrics.heightPixels / displayMetrics.density;
            default:
                return -1.0f;
        }
    }
}
