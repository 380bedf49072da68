/*
 * Checks that CollectionUtil.distinctBy keeps the first element for each key in order, treating a
 * null key like any other key.
 */
package com.fenvolia.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class CollectionUtilTest {
	@Test
	public void distinctByKeepsTheFirstElementOfEachKeyANullKeyIncluded() throws Exception {
		// keys "a", null, null, "a"
		assertEquals(Arrays.asList("apple", ""), CollectionUtil.distinctBy(Arrays.asList("apple", "", "", "avocado"), s -> s.isEmpty() ? null : s.substring(0, 1)));
	}
}
