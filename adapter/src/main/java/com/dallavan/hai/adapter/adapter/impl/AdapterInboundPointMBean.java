package com.dallavan.hai.adapter.adapter.impl;

import com.dallavan.hai.adapter.AdapterResponseMsg;

/**
 * Management interface of the adapter inbound point.
 */
public interface AdapterInboundPointMBean {
	/**
	 * invoke a logic service and wait for its response.
	 */
	AdapterResponseMsg syncInvoke(String targetLogicService, String body, String targetLogicApp, String sourceLogicApp) throws Exception;

	/**
	 * invoke a logic service in the background.
	 * @return message id to aquire the response with.
	 */
	String ayncInvoke(String targetLogicService, String body, String targetLogicApp, String sourceLogicApp);

	/**
	 * aquire the response of an ayncInvoke, once.
	 * @return null while there is none.
	 * @throws Exception the exception of the invocation.
	 */
	AdapterResponseMsg aquireInvokeResponse(String messageId) throws Exception;
}
