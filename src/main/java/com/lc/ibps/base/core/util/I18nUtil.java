/*
 * Looks up a key in the messages bundle for the default locale; an absent key makes ResourceBundle
 * throw MissingResourceException.
 */
package com.lc.ibps.base.core.util;

import java.util.ResourceBundle;

public final class I18nUtil {

	public static String getMessage(String key) {
		return ResourceBundle.getBundle("messages").getString(key);
	}
}
