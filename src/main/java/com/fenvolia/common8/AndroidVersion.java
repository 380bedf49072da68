/*
 * Compares the device SDK level, read once from Build.VERSION.SDK_INT into sdkInt, against a given
 * API level using at-least, exactly, at-most and before checks.
 */
package com.fenvolia.common8;

import android.os.Build;

public class AndroidVersion {
    public static final int sdkInt = Build.VERSION.SDK_INT;

    public static boolean isAtLeast(int apiLevel) {
        return sdkInt >= apiLevel;
    }

    public static boolean isExactly(int apiLevel) {
        return sdkInt == apiLevel;
    }

    public static boolean isAtMost(int apiLevel) {
        return sdkInt <= apiLevel;
    }

    public static boolean isBefore(int apiLevel) {
        return sdkInt < apiLevel;
    }
}
