/*
 * Holds the server package name, and the private constructor prevents instances.
 */
package com.dallavan.hai.common.server;

public class Constants {
	public static final String PACKAGE_NAME = "com.dallavan.hai.common.server";
	private Constants(){}
}
