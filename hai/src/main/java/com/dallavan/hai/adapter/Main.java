/*
 * Selects the adapter bootstrap by setting the startup-class system property when this class
 * initializes.
 */
package com.dallavan.hai.adapter;

public class Main extends com.dallavan.hai.common.Main {
	public static final String MAIN_BOOTUP_CLASS = "com.dallavan.hai.adapter.server.AdapterBootStartup";

	static {
		System.setProperty(BOOT_STARTUP_CLASS, MAIN_BOOTUP_CLASS);
	}

	
}
