/*
 * Thin string helpers; isMobileNO just defers to TextUtil.isMobil.
 */
package com.uu.microblog.utils;

public class Utils {
	/** Removes every c from s, e.g. ("1.2.3", '.') gives "123". */
	public static String deleteAll(String s, char c) {
		return s.replace(String.valueOf(c), "");
	}

	public static boolean isMobileNO(String mobile) {
		return TextUtil.isMobil(mobile);
	}
}
