/*
 * Value holding an index and a top, both zero by default. Equality and hashing use both fields,
 * and no method changes them after construction.
 */
package com.fenvolia.common.viewmodel;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SavedPosition {
    private int index;
    private int top;

    public SavedPosition(int index, int top) {
        this.index = index;
        this.top = top;
    }

    public SavedPosition() {
        this(0, 0, 3, null);
    }

    public final int getIndex() {
        return this.index;
    }

    public final int getTop() {
        return this.top;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other || ((other instanceof SavedPosition) && this.index == ((SavedPosition) other).index && this.top == ((SavedPosition) other).top)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For index 2 and top 5, the hash is 2 * 31 + 5 = 67.
        return (this.index * 31) + this.top;
    }

    @Override
    public String toString() {
        return "SavedPosition(index=" + this.index + ", top=" + this.top + ")";
    }

    public /* synthetic */ SavedPosition(int index, int top, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask zeroes index and bit 2 zeroes top, so the no-argument constructor's mask
        // of 3 yields (0, 0).
        this((mask & 1) != 0 ? 0 : index, (mask & 2) != 0 ? 0 : top);
    }
}
