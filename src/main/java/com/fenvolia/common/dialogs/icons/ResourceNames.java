/*
 * Both methods only join strings and neither checks that the package or drawable exists, so a
 * wrong name fails only where the result is used.
 */
package com.fenvolia.common.dialogs.icons;

import android.net.Uri;

/**
 * Names for drawables of other packages (icon packs).
 */
public class ResourceNames {
    /**
     * For example "com.pack:drawable/icon", the form Resources.getIdentifier takes.
     */
    public static String getFullName(String packageName, String drawableName) {
        return packageName + ":drawable/" + drawableName;
    }

    /**
     * For example android.resource://com.pack/drawable/icon.
     */
    public static Uri getIconUri(String packageName, String drawableName) {
        return Uri.parse("android.resource://" + packageName + "/drawable/" + drawableName);
    }
}
