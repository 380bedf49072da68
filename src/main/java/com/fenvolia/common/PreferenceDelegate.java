/*
 * Generic Kotlin property delegate that reads and writes Prefs under a key built from the property
 * and keySuffix, with an optional in-memory copy. When no value is stored, the default is
 * returned.
 */
package com.fenvolia.common;

import kotlin.reflect.KProperty;

public final class PreferenceDelegate<T> {
    private T cachedValue;
    private final Class<T> valueClass;
    private final T defaultValue;
    private final boolean cacheEnabled;
    private final String keySuffix;

    public PreferenceDelegate(Class<T> clzz, T defaultValue, boolean cacheEnabled, String suffix) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(clzz, "clzz");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(suffix, "suffix");
        this.valueClass = clzz;
        this.defaultValue = defaultValue;
        this.cacheEnabled = cacheEnabled;
        this.keySuffix = suffix;
    }

    public final T getValue(Object thisRef, KProperty<?> property) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(property, "property");
        // The cache is used only when caching is enabled and the cached value is non-null, so a
        // missing value is read again on every get, and the default is never cached.
        if (this.cachedValue == null || !this.cacheEnabled) {
            this.cachedValue = Prefs.getValue(App.getInstance(), PreferenceKey.Companion.getKey(property, this.keySuffix), this.valueClass);
        }
        T cachedValue = this.cachedValue;
        return cachedValue == null ? this.defaultValue : cachedValue;
    }

    public final void setValue(Object thisRef, KProperty<?> property, T value) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(property, "property");
        // The cache is updated even when caching is off; getValue then ignores it. Setting null
        // makes the next get reread Prefs.
        this.cachedValue = value;
        Prefs.setValue(App.getInstance(), PreferenceKey.Companion.getKey(property, this.keySuffix), value);
    }
}
