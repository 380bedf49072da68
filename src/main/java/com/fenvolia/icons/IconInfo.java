/*
 * Holds a drawable resource id and an optional name, which is null when built with the
 * one-argument constructor. Only the id has a getter.
 */
package com.fenvolia.icons;

/**
 * A drawable resource used as an icon, with a name to show for it.
 */
public class IconInfo {
	private int resourceId;
	private String name;

	public IconInfo(int resourceId) {
		this(resourceId, null);
	}

	public IconInfo(int resourceId, String name) {
		this.resourceId = resourceId;
		this.name = name;
	}

	public int getResourceId() {
		return resourceId;
	}
}
