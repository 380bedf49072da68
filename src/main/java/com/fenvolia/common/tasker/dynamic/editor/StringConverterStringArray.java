/*
 * The two overloads are chosen by the type of the first argument. Each returns null on null input
 * before Util is called, and then the separator is not used.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import com.fenvolia.common.Util;

import java.util.Arrays;

/**
 * Turns a String[] into one line of text and back, with the given separator. Null stays null.
 */
public class StringConverterStringArray {
	public String convert(String[] values, String separator) {
		if (values == null) return null;
		return Util.join(Arrays.asList(values), separator);
	}

	public String[] convert(String text, String separator) {
		if (text == null) return null;
		return Util.split(text, separator);
	}
}
