/*
 * Kotlin property delegate that stores a float in Prefs under a key built from the property and
 * keySuffix; reads fall back to defaultValue, and each get and set goes straight to Prefs through
 * the App singleton.
 */
package com.fenvolia.common;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FloatPreferenceDelegate {
    private final float defaultValue;
    private final String keySuffix;

    public FloatPreferenceDelegate(float defaultValue, String suffix) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(suffix, "suffix");
        this.defaultValue = defaultValue;
        this.keySuffix = suffix;
    }

    /**
     * Bit 1 of mask sets the default to 0.0f and bit 2 sets the suffix to "".
     */
    public FloatPreferenceDelegate(float defaultValue, String suffix, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0.0f : defaultValue, (mask & 2) != 0 ? "" : suffix);
    }

    public final float getValue(Object thisRef, kotlin.reflect.KProperty<?> property) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(property, "property");
        return Prefs.getFloat(App.getInstance(), PreferenceKey.Companion.getKey(property, this.keySuffix), this.defaultValue);
    }

    public final void setValue(Object thisRef, kotlin.reflect.KProperty<?> property, float value) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(property, "property");
        Prefs.setFloat(App.getInstance(), PreferenceKey.Companion.getKey(property, this.keySuffix), value);
    }

    /**
     * Mask 3 applies both defaults, so the null suffix is replaced by "" before the primary
     * constructor's null check.
     */
    public FloatPreferenceDelegate() {
        this(0.0F, null, 3, null);
    }
}
