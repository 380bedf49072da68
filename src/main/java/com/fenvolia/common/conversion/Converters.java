/*
 * Only a holder for the nested Converter interface; it has no members of its own.
 */
package com.fenvolia.common.conversion;

/**
 * Small conversion functions passed to helpers that turn items into other values.
 */
public class Converters {
	public interface Converter<TFrom, TTo> {
		TTo run(TFrom object);
	}
}
