package com.dallavan.hai.adapter.adapter.impl;

import com.dallavan.hai.adapter.AdapterResponseMsg;

import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;

/**
 * Invokes the adapter inbound point MBean through an MBean server.
 */
public class JmxAdapterInboundPointWrapper {
	private static final String STRING = String.class.getName();
	private static final String[] INVOKE_SIGNATURE = new String[] {STRING, STRING, STRING, STRING};
	private final MBeanServer server;
	private final ObjectName name;

	/**
	 * @param server MBean server the adapter inbound point is registered in.
	 * @param name object name of the adapter inbound point.
	 */
	public JmxAdapterInboundPointWrapper(MBeanServer server, ObjectName name) {
		this.server = server;
		this.name = name;
	}

	/**
	 * @see AdapterInboundPointMBean#syncInvoke(String, String, String, String)
	 */
	public AdapterResponseMsg syncInvoke(String targetLogicService, String body, String targetLogicApp, String sourceLogicApp) throws Exception {
		return (AdapterResponseMsg) invoke("syncInvoke", new Object[] {targetLogicService, body, targetLogicApp, sourceLogicApp}, INVOKE_SIGNATURE);
	}

	/**
	 * @see AdapterInboundPointMBean#ayncInvoke(String, String, String, String)
	 */
	public String ayncInvoke(String targetLogicService, String body, String targetLogicApp, String sourceLogicApp) throws Exception {
		return (String) invoke("ayncInvoke", new Object[] {targetLogicService, body, targetLogicApp, sourceLogicApp}, INVOKE_SIGNATURE);
	}

	/**
	 * @see AdapterInboundPointMBean#aquireInvokeResponse(String)
	 */
	public AdapterResponseMsg aquireInvokeResponse(String messageId) throws Exception {
		return (AdapterResponseMsg) invoke("aquireInvokeResponse", new Object[] {messageId}, new String[] {STRING});
	}

	/**
	 * invoke an operation of the MBean.
	 * @throws Exception the MBean's own exception, unwrapped from the JMX ones around it.
	 */
	private Object invoke(String operation, Object[] params, String[] signature) throws Exception {
		try {
			return this.server.invoke(this.name, operation, params, signature);
		} catch (Exception e) {
			Throwable cause = e;
			// an MBeanException from the logic engine arrives wrapped in this server's one.
			while ((cause instanceof MBeanException || cause instanceof RuntimeMBeanException) && cause.getCause() instanceof Exception) {
				cause = cause.getCause();
			}
			throw (Exception) cause;
		}
	}
}
