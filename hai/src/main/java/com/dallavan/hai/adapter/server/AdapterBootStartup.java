/*
 * Supplies the adapter's jar directory, class directory and server main class to the shared
 * bootstrap.
 */
package com.dallavan.hai.adapter.server;

import com.dallavan.hai.common.server.BootStartup;

public class AdapterBootStartup extends BootStartup {

	/**
	 * A relative name, which fixPath resolves under the product home directory.
	 */
	private static final String JETTY_LIB = "jetty.lib";
	private static final String JETTY_CLASSES = "jetty.classes";

	@Override
	public String[] getPacked() {
		return new String[] { JETTY_LIB };
	}

	@Override
	public String[] getUnpacked() {
		return new String[] { JETTY_CLASSES };
	}

	@Override
	protected String getServerMainClass() {
		return "com.dallavan.hai.adapter.server.AdapterServerMain";
	}
	
	

}
