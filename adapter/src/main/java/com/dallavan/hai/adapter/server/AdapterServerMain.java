package com.dallavan.hai.adapter.server;

import com.dallavan.hai.adapter.adapter.http.AdapterInboundPointServlet;
import com.dallavan.hai.adapter.adapter.impl.AdapterInboundPoint;
import com.dallavan.hai.common.Version;
import com.dallavan.hai.util.ObjectNameFactory;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

import org.apache.axis.transport.http.AxisServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.resource.Resource;

/**
 * Starts the adapter server: registers the adapter inbound point MBean and serves it on Jetty,
 * over HTTP at /adapter and as web services at /services/.
 */
public class AdapterServerMain {
	/**
	 * port used when no argument gives one.
	 */
	public static final int DEFAULT_PORT = 8080;
	/**
	 * object name of the adapter inbound point MBean.
	 */
	public static final String INBOUND_POINT_OBJECT_NAME = "hai.adapter:type=AdapterInboundPoint";
	/**
	 * string refers to, "com.dallavan.hai.jetty.mbeanserver".
	 */
	public static final String MBEAN_SERVER = "com.dallavan.hai.jetty.mbeanserver";
	/**
	 * the Axis deployment, read by AxisServlet from the context's base resource.
	 */
	private static final String SERVER_CONFIG = "WEB-INF/server-config.wsdd";

	/**
	 * start the server.
	 * @param args port, else DEFAULT_PORT.
	 */
	public void process(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
		mbeanServer.registerMBean(new AdapterInboundPoint(), ObjectNameFactory.create(INBOUND_POINT_OBJECT_NAME));

		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		// the root of the jar or folder that ships the Axis deployment.
		String config = AdapterServerMain.class.getClassLoader().getResource(SERVER_CONFIG).toString();
		context.setBaseResource(Resource.newResource(config.substring(0, config.length() - SERVER_CONFIG.length())));
		context.setAttribute(MBEAN_SERVER, mbeanServer);
		context.setAttribute(AdapterInboundPointServlet.ADAPTER_INBOUND_OBJECT_NAME, INBOUND_POINT_OBJECT_NAME);
		context.addServlet(AdapterInboundPointServlet.class, "/adapter");
		context.addServlet(AxisServlet.class, "/services/*");

		Server server = new Server(port);
		server.setHandler(context);
		server.start();
		System.out.println(new StringBuffer().append("Adapter server ").append(Version.getVersion()).append(" build ")
				.append(Version.getBuild()).append(" started on port ").append(port).toString());
	}
}
