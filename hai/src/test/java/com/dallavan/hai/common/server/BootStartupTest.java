/*
 * Builds a temporary layout with a classes folder, a lib folder holding a.jar, B.JAR, notes.txt
 * and sub/c.jar, plus a path that does not exist, then checks which URLs
 * BootStartup.createSystemClassLoader puts in the loader.
 */
package com.dallavan.hai.common.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BootStartupTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * class folders come before jars; only .jar files, any case, directly inside a packed folder are
	 * taken; missing folders are skipped.
	 */
	@Test
	public void testCreateSystemClassLoader() throws Exception {
		File classes = folder.newFolder("classes");
		File lib = folder.newFolder("lib");
		new File(lib, "a.jar").createNewFile();
		new File(lib, "B.JAR").createNewFile();
		new File(lib, "notes.txt").createNewFile();
		new File(folder.newFolder("lib", "sub"), "c.jar").createNewFile();
		File missing = new File(folder.getRoot(), "missing");

		// The missing path is given in both arrays, so the three expected URLs also show it adds
		// nothing.
		URLClassLoader loader = (URLClassLoader) BootStartup.createSystemClassLoader(new File[] {missing, lib}, new File[] {missing, classes}, null);
		List urls = Arrays.asList(loader.getURLs());
		// Three URLs: classes, a.jar and B.JAR; notes.txt and sub/c.jar are left out.
		assertEquals(3, urls.size());
		assertEquals(classes.toURI().toURL(), urls.get(0));
		// The jars are checked with contains, so their order is not asserted.
		assertTrue(urls.contains(new File(lib, "a.jar").toURI().toURL()));
		assertTrue(urls.contains(new File(lib, "B.JAR").toURI().toURL()));
	}
}
