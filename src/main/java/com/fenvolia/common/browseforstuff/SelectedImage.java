/*
 * Value object that pairs a changeable image path with a fixed unique id. Equality and hashing use
 * both fields, so two entries with the same path stay distinct when their ids differ.
 */
package com.fenvolia.common.browseforstuff;

import com.fenvolia.common.CommonKt;

import java.util.UUID;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SelectedImage {

    public SelectedImage(String path, String uniqueId) {
        super();
        this.path = path;
        this.uniqueId = uniqueId;
    }

    // mask bit 2 set: a random uniqueId is generated
    public SelectedImage(String path, String uniqueId, int mask, DefaultConstructorMarker marker) {
        // Mask 2 or 3 replaces the passed id with a new random UUID, while mask 0 or 1 keeps it.
        this(path, (mask & 2) != 0 ? UUID.randomUUID().toString() : uniqueId);
    }

    private String path;
    private final String uniqueId;

    public final void setPath(String path) {
        this.path=path;
    }
    public final String getPath(){
        return path;
    }

    /**
     * Returns the path text after "/", as computed by CommonKt.substringAfter, rather than a path
     * with a separator added.
     */
    public final String getPathWithSeparator() {
        return CommonKt.substringAfter(path, "/");
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SelectedImage)) return false;
        SelectedImage selectedImageOther = (SelectedImage) other;
        return Intrinsics.areEqual(this.path, selectedImageOther.path) && Intrinsics.areEqual(this.uniqueId, selectedImageOther.uniqueId);
    }

    @Override
    public int hashCode() {
        // The hash is 31 * hash(path) + hash(uniqueId), with a null field counting as 0. setPath
        // therefore changes the hash, so an image must not be renamed while it is a key in a
        // hash-based collection.
        int result = path != null ? path.hashCode() : 0;
        result = result * 31;
        result = result + (uniqueId != null ? uniqueId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SelectedImage(path=" + path + ", uniqueId=" + uniqueId + ")";
    }
}
