package com.dallavan.hai.adapter.adapter.ws;

import com.dallavan.hai.adapter.AdapterResponse;
import com.dallavan.hai.adapter.AdapterResponseMsg;
import com.dallavan.hai.adapter.adapter.AdapterWsInboundPoint;
import com.dallavan.hai.adapter.adapter.impl.JmxAdapterInboundPointWrapper;
import com.dallavan.hai.util.ObjectNameFactory;

import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.http.HttpServlet;

import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPConstants;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A web service interface for invoking logic services.
 */
public class AdapterInboundPointWsService implements AdapterWsInboundPoint {
	private static final Log logger = LogFactory
			.getLog(AdapterInboundPointWsService.class);
	/**
	 * string refers to, "adapter.inbound.objectname".
	 */
	public final static String ADAPTER_INBOUND_OBJECT_NAME = "adapter.inbound.objectname";
	private JmxAdapterInboundPointWrapper wrapper = null;
	
	public AdapterInboundPointWsService() {
		MBeanServer mbeanServer = getCurrentServer();
		ObjectName adapterInboundObjectName = getAdapterInboundObjectName();
		if (mbeanServer == null)
			throw new IllegalArgumentException("Cannot get mbean server.");
		if (adapterInboundObjectName == null)
			throw new IllegalArgumentException("Cannot get adapter inbound objectname.");
		this.wrapper = new JmxAdapterInboundPointWrapper(mbeanServer, adapterInboundObjectName);
	}
	
	/**
	 * get mbean server from message context.
	 * @return mbean server or null if cannot get message context.
	 */
	protected static MBeanServer getCurrentServer() {
		MessageContext context = MessageContext.getCurrentContext();
		if (context == null) {
			logger.error("Cannot get message context.");
			return null;
		}
		HttpServlet servlet = (HttpServlet) context.getProperty(HTTPConstants.MC_HTTP_SERVLET);
		// mbean server reference
		return (MBeanServer) servlet.getServletContext().getAttribute("com.dallavan.hai.jetty.mbeanserver");
	}
	
	/**
	 * get adapter inbound object name from message context.
	 * @return adapter inbound object name or null if cannot get it.
	 */
	protected static ObjectName getAdapterInboundObjectName() {
		MessageContext context = MessageContext.getCurrentContext();
		if (context == null) {
			logger.error("Cannot get message context.");
			return null;
		}
		HttpServlet servlet = (HttpServlet) context.getProperty(HTTPConstants.MC_HTTP_SERVLET);
		// get adapter inbound object name reference
		String name = (String) servlet.getServletContext().getAttribute(ADAPTER_INBOUND_OBJECT_NAME);
		
		if (name == null || name.length() == 0) {
			logger.error("Cannot get adapter inbound object name.");
			return null;
		} else
			return ObjectNameFactory.create(name);
	}
	
	/** 
	 * @see com.dallavan.hai.adapter.adapter.AdapterWsInboundPoint#aquireInvokeResponse(String)
	 */
	public String[] aquireInvokeResponse(String messageId) throws Exception {
		AdapterResponseMsg msg = this.wrapper.aquireInvokeResponse(messageId);
		return adapterResponseMsg2StringArray(msg);
	}
	
	/**
	 * convert AdapterResponseMsg object to a String array of three elements
	 * taken from its first response---
	 *   code,
	 *   descrption,
	 *   encodedBody.
	 * @param msg AdapterResponseMsg object will be converted.
	 * @return null if msg is null or has no responses, else the three-element array.
	 */
	private String[] adapterResponseMsg2StringArray(AdapterResponseMsg msg) {
		if (msg == null) return null;
		List responses = msg.getResponses();
		if (responses.size() == 0) return null;
		AdapterResponse resp = (AdapterResponse) responses.get(0);
		return new String[] {String.valueOf(resp.getCode()), resp.getDescrption(), resp.getEncodedBody()};
	}
	
	/** 
	 * @see com.dallavan.hai.adapter.adapter.AdapterWsInboundPoint#ayncInvoke(String, String, String, String)
	 */
	public String ayncInvoke(String targetLogicService, String body, String targetLogicApp, String sourceLogicApp) throws Exception {
		return this.wrapper.ayncInvoke(targetLogicService, body, targetLogicApp, sourceLogicApp);
	}
	
	/** 
	 * @see com.dallavan.hai.adapter.adapter.AdapterWsInboundPoint#syncInvoke(String, String, String, String)
	 */
	public String[] syncInvoke(String targetLogicService, String body, String targetLogicApp, String sourceLogicApp) throws Exception {
		AdapterResponseMsg msg = this.wrapper.syncInvoke(targetLogicService, body, targetLogicApp, sourceLogicApp);
		if (msg == null) return null;
		return adapterResponseMsg2StringArray(msg);
	}
}
