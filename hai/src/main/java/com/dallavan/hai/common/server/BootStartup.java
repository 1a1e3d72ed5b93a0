/*
 * Builds a class loader from the subclass's packed and unpacked paths plus the home's lib and
 * classes directories. It makes that loader the thread's context loader, instantiates the
 * subclass's server main class through it and reflectively calls its process(String[]). Relative
 * paths resolve against the product home, which falls back to the parent of the working directory.
 * A failure while building the loader exits with status 1, and a failure during startup exits with
 * status 2.
 */
package com.dallavan.hai.common.server;

import com.dallavan.hai.util.IntrospectionUtils;
import com.dallavan.hai.util.RepositoryClassLoader;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

public abstract class BootStartup {
	/**
	 * Computed at class initialization, so getSystemHome may already set product.home here.
	 */
	private static final File LIB_PATH = new File(getSystemHome(), "lib");
	private static final File CLASSES_PATH = new File(getSystemHome(), "classes");

	public abstract String[] getPacked();
	public abstract String[] getUnpacked();
	protected abstract String getServerMainClass();

	/**
	 * Resolves each relative name against the system home and keeps absolute ones; null or empty
	 * input gives an empty array, e.g. jetty.lib with home /opt/p becomes /opt/p/jetty.lib.
	 */
	private File[] fixPath(final String[] paths){
		if(paths == null || paths.length == 0){
			return new File[0];
		}
		
		String systemHome = getSystemHome();
		File[] fixed = new File[paths.length];
		for(int i=0;i<paths.length;i++){
			if(!new File(paths[i]).isAbsolute()){
				fixed[i] = new File(systemHome, paths[i]);
			} else {
				fixed[i] = new File(paths[i]);
			}
		}
		return fixed;
	}
	
	public void boot(String[] args) {

		ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
		ClassLoader classLoader = null;
		try {

			// One extra slot holds the home lib directory, placed after the subclass's entries.
			File[] packedPaths = new File[getPacked().length+1];
			File[] fixed = fixPath(getPacked());
			System.arraycopy(fixed, 0, packedPaths, 0, fixed.length);
			packedPaths[fixed.length] = LIB_PATH;
			
			File[] unpackedPaths = new File[getUnpacked().length+1];
			fixed = fixPath(getUnpacked());
			System.arraycopy(fixed, 0, unpackedPaths, 0, fixed.length);
			unpackedPaths[fixed.length] = CLASSES_PATH;
			
			classLoader = createSystemClassLoader(packedPaths, unpackedPaths, contextClassLoader);

		} catch (Throwable exc) {
			log("Class loader creation threw exception", exc);
			System.exit(1);
		}

		// Switched so that the server main and the classes it loads resolve through the new
		// loader; the original is restored afterwards.
		Thread.currentThread().setContextClassLoader(classLoader);
		try {
		    Object startupInstance = classLoader.loadClass(getServerMainClass()).newInstance();
			IntrospectionUtils.callMethodN(startupInstance, "process", new Object[] {args}, new Class[] {String[].class});
		} catch (Throwable t) {
			log("Exception during startup processing", t);
			System.exit(2);
		}
		Thread.currentThread().setContextClassLoader(contextClassLoader);
	}

	private static String getSystemHome() {
		String systemHome = System.getProperty("product.home");
		if (systemHome == null) {
			// For example, when run from /opt/p/bin the home becomes /opt/p, and it is stored for
			// later calls.
			File homeFile = new File(System.getProperty("user.dir"));
			systemHome = homeFile.getParent();
			System.setProperty("product.home", systemHome);
		}
		return systemHome;
	}

	protected static void log(String message, Throwable exception) {
		log(message);
		exception.printStackTrace(System.out);
	}

	protected static void log(String message) {
		System.out.print("Bootstrap: ");
		System.out.println(message);
	}

	/**
	 * Unpacked directories go into the URL list first, as class path roots, ahead of any jars.
	 * From packed directories only names ending in .jar, in any letter case, are added.
	 * Directories that are missing or unreadable are skipped.
	 */
	protected static ClassLoader createSystemClassLoader(final File[] packedDirs, final File[] unpackedDirs, final ClassLoader parent) throws Exception {
		ArrayList urls = new ArrayList();
		if (unpackedDirs != null) {
			for (int i = 0; i < unpackedDirs.length; i++) {
				File file = unpackedDirs[i];
				if (!file.isDirectory() || !file.exists() || !file.canRead())
					continue;
				urls.add(file.getAbsoluteFile().toURL());
			}
		}

		if (packedDirs != null) {
			for (int i = 0; i < packedDirs.length; i++) {
				File file = packedDirs[i];
				if (!file.isDirectory() || !file.exists() || !file.canRead())
					continue;
				String jars[] = file.list();
				for (int j = 0; j < jars.length; j++) {
					if (!jars[j].toLowerCase().endsWith(".jar"))
						continue;
					urls.add(new File(file, jars[j]).getAbsoluteFile().toURL());
				}

			}

		}

		final URL urlArray[] = (URL[]) urls.toArray(new URL[urls.size()]);
		return new RepositoryClassLoader(urlArray, parent);
	}
}
