/*
 * A stand-in for the logic engine, the platform's server that hosts the logic apps, which can't be
 * had here. It serves one logic app, "demo", over JMX remote, the way the adapter calls the engine.
 */
package com.dallavan.hai.engine;

import java.rmi.registry.LocateRegistry;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

public class LogicEngineStub {
	/**
	 * the logic services of "demo": each takes the body and the source logic app, and answers code,
	 * descrption and encodedBody.
	 */
	public interface DemoMBean {
		String[] echo(String body, String sourceLogicApp);
		String[] upper(String body, String sourceLogicApp);
	}

	public static class Demo implements DemoMBean {
		public String[] echo(String body, String sourceLogicApp) {
			return new String[] {"0", "demo.echo invoked by " + sourceLogicApp, body};
		}

		public String[] upper(String body, String sourceLogicApp) {
			return new String[] {"0", "demo.upper invoked by " + sourceLogicApp, body.toUpperCase()};
		}
	}

	/**
	 * start an RMI registry on the port (default 1099) and a JMX connector server at
	 * service:jmx:rmi:///jndi/rmi://localhost:port/hai.
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 1099;
		if (System.getProperty("java.rmi.server.hostname") == null) System.setProperty("java.rmi.server.hostname", "localhost");
		LocateRegistry.createRegistry(port);
		MBeanServer server = MBeanServerFactory.newMBeanServer();
		server.registerMBean(new Demo(), new ObjectName("hai.logicapp:name=demo"));
		JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/hai"), null, server).start();
		System.out.println("Logic engine stand-in serves hai.logicapp:name=demo on port " + port);
	}
}
