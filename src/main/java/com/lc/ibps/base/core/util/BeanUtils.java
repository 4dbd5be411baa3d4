/*
 * Null-or-empty checks over strings, collections, maps and arrays, used to decide whether a
 * required field holds a value.
 */
package com.lc.ibps.base.core.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public final class BeanUtils {

	/**
	 * null、空字符串、空集合、空Map、空数组为空。
	 */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof String s) {
			return s.isEmpty();
		}
		if (o instanceof Collection<?> c) {
			return c.isEmpty();
		}
		if (o instanceof Map<?, ?> m) {
			return m.isEmpty();
		}
		// Arrays of any component type are measured by reflection; a whitespace-only string, 0, or
		// any other object counts as not empty.
		return o.getClass().isArray() && Array.getLength(o) == 0;
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}
}
