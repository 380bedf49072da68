/*
 * An immutable choice whose icon is loaded again on every getIcon call. A resource id wins over a
 * URI, a URI is read through the ContentResolver, and any failure is printed and yields null.
 * toString returns the label, which lets an ArrayAdapter show the item without a custom layout.
 */
package com.fenvolia.common.dialogs.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.fenvolia.common.DimensionsKt;

import java.io.InputStream;

/**
 * One choice in a selection dialog: an id to match it by, a label, and an icon given either as a
 * URI (android.resource://, file://, content://) or as a drawable resource with a size in pixels.
 */
public class DialogItem {
    private final String id;
    private final String label;
    private final String iconUri;
    /**
     * 0 marks "no resource", which is why the URI constructor sets it to 0.
     */
    private final int iconResId;
    /**
     * Null for URI items, which then get the 32dp default in pixels.
     */
    private final Integer iconSize;

    public DialogItem(String id, String label, String iconUri) {
        this.id = id;
        this.label = label;
        this.iconUri = iconUri;
        this.iconResId = 0;
        this.iconSize = null;
    }

    public DialogItem(String id, String label, int iconResId, Integer iconSize) {
        this.id = id;
        this.label = label;
        this.iconUri = null;
        this.iconResId = iconResId;
        this.iconSize = iconSize;
    }

    public String getId() {
        return id;
    }

    /**
     * The icon sized for a list row (iconSize, else 32dp), or null when there is none or it can't
     * be read.
     */
    public Drawable getIcon(Context context) {
        Drawable icon = null;
        try {
            if (iconResId != 0) {
                icon = context.getDrawable(iconResId);
            } else if (iconUri != null) {
                InputStream stream = context.getContentResolver().openInputStream(Uri.parse(iconUri));
                icon = Drawable.createFromStream(stream, iconUri);
                // Closed only after createFromStream has decoded the image.
                stream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (icon != null) {
            int size = iconSize != null ? iconSize : DimensionsKt.toPx(32);
            // Bounds give the drawable a size when it is used as a compound drawable, as in
            // SelectionDialogWithOptions.
            icon.setBounds(0, 0, size, size);
        }
        return icon;
    }

    /**
     * The label: what a list adapter shows.
     */
    @Override
    public String toString() {
        return label;
    }
}
