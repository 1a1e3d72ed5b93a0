package com.dallavan.hai.util;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * The class loader over the repository's class folders and jars, asking its parent first.
 */
public class RepositoryClassLoader extends URLClassLoader {
	public RepositoryClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}
}
