package com.dallavan.hai.adapter.adapter;

/**
 * A web service interface for invoking logic services; a response is a String array of code,
 * descrption and encodedBody.
 */
public interface AdapterWsInboundPoint {
	/**
	 * invoke a logic service and wait for its response.
	 */
	String[] syncInvoke(String targetLogicService, String body, String targetLogicApp, String sourceLogicApp) throws Exception;

	/**
	 * invoke a logic service in the background.
	 * @return message id to aquire the response with.
	 */
	String ayncInvoke(String targetLogicService, String body, String targetLogicApp, String sourceLogicApp) throws Exception;

	/**
	 * aquire the response of an ayncInvoke, once.
	 * @return null while there is none.
	 */
	String[] aquireInvokeResponse(String messageId) throws Exception;
}
