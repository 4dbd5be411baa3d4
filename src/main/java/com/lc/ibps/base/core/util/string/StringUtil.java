/*
 * Treats null, empty and whitespace-only strings as blank, which is how BoInstance tells an add
 * from an update.
 */
package com.lc.ibps.base.core.util.string;

public final class StringUtil {

	public static boolean isNotBlank(String s) {
		return s != null && !s.isBlank();
	}
}
