/*
 * Maps each cell alignment to the android.view.Gravity flag that getGravity returns. Center uses
 * CENTER_HORIZONTAL, so vertical placement is left unchanged.
 */
package com.fenvolia.common8;

import android.view.Gravity;

/**
 * Horizontal alignment of a table cell's content.
 */
public enum Alignment {
	Left(Gravity.LEFT), Center(Gravity.CENTER_HORIZONTAL), Right(Gravity.RIGHT);

	private final int gravity;

	Alignment(int gravity) {
		this.gravity = gravity;
	}

	public int getGravity() {
		return gravity;
	}
}
