package com.velvitra.util;

import android.os.Build;

/**
 * Utilities for getting information about the platform version.
 */
public class BuildUtils {

    /**
     * Returns whether the device runs API level 19 (KitKat) or later.
     */
    public static boolean isKitKatOrLater() {
        // True on API 19 and every later release, false on anything older.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
