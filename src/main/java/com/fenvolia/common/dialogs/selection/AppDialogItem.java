/*
 * Stores the icon as the URI string from PackageIcons, so DialogItem loads it on demand through
 * the ContentResolver.
 */
package com.fenvolia.common.dialogs.selection;

import com.fenvolia.common.dialogs.items.DialogItem;

/**
 * An app as a choice: its package is the id and its launcher icon the icon.
 */
public class AppDialogItem extends DialogItem {
    public AppDialogItem(String packageName, String appName) {
        super(packageName, appName, PackageIcons.getIconUri(packageName).toString());
    }
}
