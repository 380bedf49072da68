/*
 * A placeholder pack built on the shared IconPackManager, with a fixed label and an empty package
 * name.
 */
package com.fenvolia.common.iconpack;

/**
 * Stands in the list of icon packs when none is installed: a pack without entries.
 */
public class NoIconPacks extends IconPack {
    public NoIconPacks() {
        super(IconPackManager.getInstance());
        this.label = "No icon packs installed";
        this.packageName = "";
    }
}
