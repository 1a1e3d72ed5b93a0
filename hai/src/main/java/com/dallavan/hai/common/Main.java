/*
 * Entry point that reads the bootstrap class name from a system property and exits with status 1
 * if it is unset or empty. Otherwise it starts a thread named main in group hai. That thread loads
 * the class through the context class loader and reflectively calls its boot(String[]) with the
 * command-line arguments.
 */
package com.dallavan.hai.common;

import com.dallavan.hai.util.IntrospectionUtils;

public abstract class Main {
	public static final String BOOT_STARTUP_CLASS = "boot.startup.class";
	
    public static void main(String args[])   {
    	
    	String bootStartupClass = System.getProperty(BOOT_STARTUP_CLASS);
    	if(bootStartupClass==null || bootStartupClass.length() == 0){
    		System.out.println("Main:please set system property: "+BOOT_STARTUP_CLASS);
    		System.exit(1);
    	}

    	Runnable engine = new Runnable() {
			public void run() {
				try {
					Class clazz = Thread.currentThread().getContextClassLoader().loadClass(bootStartupClass);
					
					// A failure here only prints a stack trace, and the thread then ends without
					// calling System.exit.
					IntrospectionUtils.callMethodN(clazz.newInstance(), "boot", new Object[] {args}, new Class[] {String[].class});
				} catch (Exception e) {
					System.err.println("Main:failed to boot:");
					e.printStackTrace();
				}
					
			}
    	};

        ThreadGroup tg = new ThreadGroup("hai");
        Thread engineThread = new Thread(tg, engine, "main");
        engineThread.start();
    }
}
