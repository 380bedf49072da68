/*
 * An ArrayList that also carries a SavedPosition, read through a PreferenceDelegate keyed by the
 * runtime class name plus a caller's id. remove(int) and size() are final and route to removeAt
 * and sizeInternal. Subclasses override those two to change either operation, and the plain
 * ArrayList behaviour stays the default.
 */
package com.fenvolia.common.viewmodel;

import com.fenvolia.common.PreferenceDelegate;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public class ModelList<T> extends ArrayList<T> {
    static final /* synthetic */ KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ModelList.class), "savedPosition", "getSavedPosition()Lcom/fenvolia/common/viewmodel/SavedPosition;"))};
    private final PreferenceDelegate savedPosition;

    @Override
    public final T remove(int index) {
        return (T) removeAt(index);
    }

    @Override
    public final int size() {
        return sizeInternal();
    }

    public ModelList(String uniqueId, Collection<? extends T> existing) {
        // The ArrayList constructor copies existing, and it does so before the null checks run.
        super(existing);
        Intrinsics.checkParameterIsNotNull(uniqueId, "uniqueId");
        Intrinsics.checkParameterIsNotNull(existing, "existing");
        this.savedPosition = new PreferenceDelegate(SavedPosition.class, new SavedPosition(0, 0, 3, null), true, withPrefix(uniqueId));
    }

    public ModelList() {
        this(null, null, 3, null);
    }

    private final String withPrefix(String uniqueId) {
        // Uses the runtime class, so subclasses with the same id get separate keys. For class name
        // "Foo" and id "a", the key is "Fooa".
        return getClass().getName() + uniqueId;
    }

    public final SavedPosition getSavedPosition() {
        return (SavedPosition) this.savedPosition.getValue(this, $$delegatedProperties[0]);
    }

    public Object removeAt(int index) {
        return super.remove(index);
    }

    public int sizeInternal() {
        return super.size();
    }

    public /* synthetic */ ModelList(String uniqueId, Collection existing, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask replaces uniqueId with an empty string, and bit 2 replaces existing with a
        // new empty list. The no-argument constructor passes 3 to set both.
        this((mask & 1) != 0 ? "" : uniqueId, (mask & 2) != 0 ? new ArrayList() : existing);
    }
}
