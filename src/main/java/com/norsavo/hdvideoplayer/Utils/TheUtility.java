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

    /**
     * A duration as minutes and seconds, e.g. 01:05, with the hours in front from one hour on,
     * e.g. 1:02:03.
     */
    public static String formatDuration(long timeMs) {
        long seconds = timeMs / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
