package com.dallavan.hai.adapter.adapter.impl;

import com.dallavan.hai.adapter.AdapterResponse;
import com.dallavan.hai.adapter.AdapterResponseMsg;
import com.dallavan.hai.util.ObjectNameFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * The adapter inbound point: invokes logic services of the logic engine over JMX remote.
 */
public class AdapterInboundPoint implements AdapterInboundPointMBean {
	/**
	 * string refers to, "hai.engine.url", the system property that holds the logic engine's url.
	 */
	public static final String ENGINE_URL = "hai.engine.url";
	/**
	 * url of the logic engine when the system property is not set.
	 */
	public static final String DEFAULT_ENGINE_URL = "service:jmx:rmi:///jndi/rmi://localhost:1099/hai";
	private static final String[] SERVICE_SIGNATURE = new String[] {String.class.getName(), String.class.getName()};

	/**
	 * responses of ayncInvoke, an AdapterResponseMsg or an Exception under the message id.
	 */
	private final Map responses = Collections.synchronizedMap(new HashMap());

	/**
	 * @see com.dallavan.hai.adapter.adapter.impl.AdapterInboundPointMBean#syncInvoke(String, String, String, String)
	 */
	public AdapterResponseMsg syncInvoke(String targetLogicService, String body, String targetLogicApp, String sourceLogicApp) throws Exception {
		JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(System.getProperty(ENGINE_URL, DEFAULT_ENGINE_URL)));
		try {
			// the logic service answers code, descrption and encodedBody.
			String[] result = (String[]) connector.getMBeanServerConnection().invoke(
					ObjectNameFactory.create("hai.logicapp:name=" + targetLogicApp), targetLogicService,
					new Object[] {body, sourceLogicApp}, SERVICE_SIGNATURE);
			List list = new ArrayList();
			list.add(new AdapterResponse(Integer.parseInt(result[0]), result[1], result[2]));
			return new AdapterResponseMsg(list);
		} finally {
			connector.close();
		}
	}

	/**
	 * @see com.dallavan.hai.adapter.adapter.impl.AdapterInboundPointMBean#ayncInvoke(String, String, String, String)
	 */
	public String ayncInvoke(final String targetLogicService, final String body, final String targetLogicApp, final String sourceLogicApp) {
		final String messageId = UUID.randomUUID().toString();
		new Thread(new Runnable() {
			public void run() {
				Object response = null;
				try {
					response = syncInvoke(targetLogicService, body, targetLogicApp, sourceLogicApp);
				} catch (Exception e) {
					response = e;
				}
				responses.put(messageId, response);
			}
		}, "ayncInvoke-" + messageId).start();
		return messageId;
	}

	/**
	 * @see com.dallavan.hai.adapter.adapter.impl.AdapterInboundPointMBean#aquireInvokeResponse(String)
	 */
	public AdapterResponseMsg aquireInvokeResponse(String messageId) throws Exception {
		Object response = this.responses.remove(messageId);
		if (response instanceof Exception) throw (Exception) response;
		return (AdapterResponseMsg) response;
	}
}
