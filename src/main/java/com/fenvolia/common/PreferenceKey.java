/*
 * Builds a key from a Kotlin property's name and an optional suffix, through a static Companion
 * instance.
 */
package com.fenvolia.common;

/**
 * Preference keys of delegated Kotlin properties: the property's name plus a suffix.
 */
public final class PreferenceKey {
	public static final Companion Companion = new Companion();

	public static final class Companion {
		public String getKey(kotlin.reflect.KProperty<?> property, String suffix) {
			// For example, property volume with suffix "_2" gives "volume_2"; a null suffix gives
			// "volume".
			return property.getName() + (suffix != null ? suffix : "");
		}
	}
}
