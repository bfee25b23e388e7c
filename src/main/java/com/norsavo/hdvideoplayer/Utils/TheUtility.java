package com.norsavo.hdvideoplayer.Utils;

import java.util.Locale;

public class TheUtility {

    /**
     * A byte count as text with one decimal, in SI units (kB, MB: steps of 1000) or binary units
     * (KiB, MiB: steps of 1024); below one unit it stays in bytes, e.g. 999 B.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
