package com.dallavan.hai.util.platform;

import java.nio.charset.Charset;

/**
 * Charset of the platform.
 */
public final class CharsetUtil {
	private CharsetUtil(){}

	/**
	 * @return name of the system charset.
	 */
	public static String getSystemCharset() {
		return Charset.defaultCharset().name();
	}
}
