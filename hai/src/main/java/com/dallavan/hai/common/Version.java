/*
 * Loads version.properties through the context class loader once, at class initialization, and
 * copies its VERSION and BUILD entries into system properties, where the getters read them.
 */
package com.dallavan.hai.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Version {
	public static final String VERSION = "VERSION";
	public static final String BUILD = "BUILD";

	static {
		InputStream versionProperties = Thread.currentThread().getContextClassLoader().getResourceAsStream("version.properties");
		Properties properties = new Properties();
		try {
			properties.load(versionProperties);
			System.setProperty(VERSION, properties.getProperty(VERSION));
			System.setProperty(BUILD, properties.getProperty(BUILD));
		}
		catch (IOException e) {
		}
		finally {
			try {
				versionProperties.close();
			}
			catch (IOException e) {
				// ignore.
			}
		}
	}
	
	public static final String getVersion(){
		return System.getProperty(VERSION);
	}
	public static final String getBuild(){
		return System.getProperty(BUILD);
		
	}
}
