/*
 * Exposes the adapter's logic-service invocation over HTTP POST, with every call delegated to one
 * JMX wrapper built in init from a server and object name found in the servlet context. doPost
 * reads the operation and routing from request headers and the payload from the request body, then
 * dispatches to the wrapper's syncInvoke, ayncInvoke or aquireInvokeResponse. The results go back
 * as hai.code and hai.description response headers plus a body; failures go back as plain text
 * with status 400 or 500. init must succeed before any request can reach doPost, because the
 * wrapper field starts as null.
 */
package com.dallavan.hai.adapter.adapter.http;

import com.dallavan.hai.adapter.AdapterResponse;
import com.dallavan.hai.adapter.AdapterResponseMsg;
import com.dallavan.hai.adapter.adapter.impl.JmxAdapterInboundPointWrapper;
import com.dallavan.hai.util.ObjectNameFactory;
import com.dallavan.hai.util.platform.CharsetUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.management.MBeanServer;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This Servlet provide a web interface for invoking logic services.
 */
public class AdapterInboundPointServlet extends HttpServlet {
	private static final Log log = LogFactory.getLog(AdapterInboundPointServlet.class);
	/**
	 * string refers to, "hai.method".
	 */
	public static final String METHOD             = "hai.method";
	/**
	 * string refers to, "hai.targetLogicApp".
	 */
	public static final String TARGET_LOGIC_APP   = "hai.targetLogicApp";
	/**
	 * string refers to, "hai.targetLogicService".
	 */
	public static final String TARGET_LOGIC_SERVICE = "hai.targetLogicService";
	/**
	 * string refers to, "hai.sourceLogicApp".
	 */
	public static final String SOURCE_LOGIC_APP   = "hai.sourceLogicApp";
	/**
	 * string refers to, "hai.code".
	 */
	public static final String CODE               = "hai.code";
	/**
	 * string refers to, "hai.description".
	 */
	public static final String DESCRIPTION        = "hai.description";
	/**
	 * string refers to, "syncInvoke".
	 */
	public static final String SYNC_INVOKE_METHOD = "syncInvoke";
	/**
	 * string refers to, "ayncInvoke".
	 */
	public static final String AYNC_INVOKE_METHOD = "ayncInvoke";
	/**
	 * string refers to, "aquireInvokeResponse".
	 */
	public static final String AQUIRE_INVOKE_RESPONSE_METHOD = "aquireInvokeResponse";
	/**
	 * string refers to, "adapter.inbound.objectname".
	 */
	public static final String ADAPTER_INBOUND_OBJECT_NAME = "adapter.inbound.objectname";
	/**
	 * serial version uid.
	 */
	private static final long serialVersionUID = -3985380226491335843L;
	
	/**
	 * Assigned once in init and then shared by every request this servlet instance serves.
	 */
	private JmxAdapterInboundPointWrapper wrapper = null;
	
	/** 
	 * @see javax.servlet.Servlet#init(ServletConfig)
	 */
	public void init(final ServletConfig config) throws javax.servlet.ServletException {
		ServletContext servletContext = config.getServletContext();
		// If either attribute is missing, init throws ServletException, so the container never
		// puts the servlet in service and the wrapper is never left null.
		MBeanServer mbeanServer = (MBeanServer) servletContext.getAttribute("com.dallavan.hai.jetty.mbeanserver");
		String objectNameString = (String) servletContext.getAttribute(ADAPTER_INBOUND_OBJECT_NAME);
		if (mbeanServer == null) throw new ServletException("Cannot get MBean Server reference.");
		if (objectNameString == null) throw new ServletException("Cannot get object name reference.");
		this.wrapper = new JmxAdapterInboundPointWrapper(mbeanServer, ObjectNameFactory.create(objectNameString));
	}
	
	/** 
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// Any GET gets status 400 with a fixed hint, so only POST reaches the wrapper.
		res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		java.io.Writer writer = res.getWriter();
		writer.write("Do not use GET, use POST instead.");
		writer.flush();
		writer.close();
	}
	
	/** 
	 * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// The charset is set before any getWriter call so that all later text, including error
		// messages, is encoded with it; for example "text/html; charset=UTF-8" when the system
		// charset is UTF-8.
		res.setContentType(new StringBuffer().append("text/html; charset=").append(CharsetUtil.getSystemCharset()).toString());
		String method = req.getHeader(METHOD);
		// A missing or empty method header gives 400; the routing headers below are checked only
		// for null, so an empty value for them passes.
		if (method == null || method.length() == 0) {
			doNoHeader(req, res, METHOD);
			return;
		} else if (!(method.equals(SYNC_INVOKE_METHOD) || method.equals(AYNC_INVOKE_METHOD)
				|| method.equals(AQUIRE_INVOKE_RESPONSE_METHOD))) {
			doErrorMethod(req, res);
			return;
		}
		
		String sourceLogicApp = req.getHeader(SOURCE_LOGIC_APP);
		// aquireInvokeResponse needs none of the three routing headers because its message id is
		// taken from the body; the other two methods need all three.
		if (sourceLogicApp == null && !method.equals(AQUIRE_INVOKE_RESPONSE_METHOD)) {
			doNoHeader(req, res, SOURCE_LOGIC_APP);
			return;
		}
		
		String targetLogicApp = req.getHeader(TARGET_LOGIC_APP);
		if (targetLogicApp == null && !method.equals(AQUIRE_INVOKE_RESPONSE_METHOD)) {
			doNoHeader(req, res, TARGET_LOGIC_APP);
			return;
		}
		
		String targetLogicService = req.getHeader(TARGET_LOGIC_SERVICE);
		if (targetLogicService == null && !method.equals(AQUIRE_INVOKE_RESPONSE_METHOD)) {
			doNoHeader(req, res, TARGET_LOGIC_SERVICE);
			return;
		}
		
		String body = "";
		BufferedReader reader = null;
		// The request's own encoding wins; only when the client declares none does the system
		// charset decode the body.
		String charset = req.getCharacterEncoding() == null ? CharsetUtil.getSystemCharset() : req.getCharacterEncoding();
		try {
			reader = new BufferedReader(new java.io.InputStreamReader(req.getInputStream(), charset));
			StringBuffer sb = new StringBuffer();
			int c = 0;
			while ((c = reader.read()) != -1) sb.append((char) c);
			body = sb.toString();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					log.warn("Cannot close buffered reader.", e);
				}
			}
		}
		reader.close();
		reader = null;
		// For ayncInvoke the reply body is just the message id from the wrapper, which a later
		// aquireInvokeResponse call sends back as its body.
		if (method.equals(AYNC_INVOKE_METHOD)) {
			PrintWriter printWriter = null;
			String messageId = null;
			try {
				messageId = this.wrapper.ayncInvoke(targetLogicService, body, targetLogicApp, sourceLogicApp);
			} catch (Exception e) {
				doErrorInvoke(req, res, e);
				return;
			}
			printWriter = new PrintWriter(res.getWriter());
			printWriter.write(messageId);
			printWriter.flush();
			printWriter.close();
			printWriter = null;
			return;
		} else if (method.equals(SYNC_INVOKE_METHOD)) {
			AdapterResponseMsg msg = null;
			try {
				msg = this.wrapper.syncInvoke(targetLogicService, body, targetLogicApp, sourceLogicApp);
			} catch (Exception e) {
				doErrorInvoke(req, res, e);
				return;
			}
			doAdapterResponseMsg(req, res, msg);
			return;
		} else if (method.equals(AQUIRE_INVOKE_RESPONSE_METHOD)) {
			// An empty body means there is no message id, so this returns 500 without calling the
			// wrapper.
			if (body == null || body.length() == 0) {
				doErrorInvoke(req, res, new Exception("Miss message id."));
				return;
			}
			AdapterResponseMsg msg = null;
			try {
				msg = this.wrapper.aquireInvokeResponse(body);
			} catch (Exception e) {
				// The wrapper's exception is folded into the text; for example body "42" gives
				// "Cannot get response with message id[42], exception[...]."
				doErrorInvoke(req, res, new Exception(new StringBuffer().append("Cannot get response with message id[").append(body).append("], exception[").append(e).append("].").toString()));
				return;
			}
			// A null result means no response is available for that id; it is reported as 500, not
			// as an empty success.
			if (msg == null) {
				doErrorInvoke(req, res, new Exception(new StringBuffer().append("Cannot get response with message id[").append(body).append("].").toString()));
			} else {
				doAdapterResponseMsg(req, res, msg);
			}
			return;
		}
	}
	
	private void doAdapterResponseMsg(HttpServletRequest req, HttpServletResponse res, AdapterResponseMsg msg) throws ServletException, IOException {
		// Only the first response is turned into HTTP output; any later entries are ignored, and
		// an empty list is reported as 500.
		List responses = msg.getResponses();
		if (responses.size() == 0) {
			doErrorInvoke(req, res, new Exception("Cannot get responses."));
			return;
		}
		AdapterResponse resp = (AdapterResponse) responses.get(0);
		res.setHeader(CODE, String.valueOf(resp.getCode()));
		if (resp.getDescrption() != null) res.setHeader(DESCRIPTION, resp.getDescrption());
		// With no encoded body, only the headers are sent and the status stays at the container
		// default.
		if (resp.getEncodedBody() != null) {
			PrintWriter printWriter = new PrintWriter(res.getWriter());
			printWriter.write(resp.getEncodedBody());
			printWriter.flush();
			printWriter.close();
			printWriter = null;
		}
	}
	
	private void doErrorInvoke(HttpServletRequest req, HttpServletResponse res, Exception e) throws ServletException, IOException {
		res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		PrintWriter printWriter = new PrintWriter(res.getWriter());
		// getMessage can be null, so toString is used instead, for example
		// "java.lang.NullPointerException"; the text is escaped because the content type is
		// text/html.
		printWriter.write(escapeHtml(e.getMessage() == null ? e.toString() : e.getMessage()));
		printWriter.flush();
		printWriter.close();
		printWriter = null;
	}
	
	/**
	 * Replaces the five HTML-special characters with entities, for example "a<b" becomes "a&lt;b",
	 * and passes null through unchanged.
	 */
	private static String escapeHtml(String text) {
		if (text == null) return null;
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * The header name comes only from this class's constants, so it is written without escaping.
	 */
	private void doNoHeader(HttpServletRequest req, HttpServletResponse res, String headerName) throws ServletException, IOException {
		res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		java.io.Writer writer = res.getWriter();
		writer.write(new StringBuffer().append("Cannot get header[").append(headerName).append("] value.").toString());
		writer.flush();
		writer.close();
	}
	
	private void doErrorMethod(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		java.io.Writer writer = res.getWriter();
		// Produces "Header[hai.method] value error, only[syncInvoke], [ayncInvoke], or
		// [aquireInvokeResponse]."
		writer.write(new StringBuffer().append("Header[").append(METHOD)
																	.append("] value error, only[").append(SYNC_INVOKE_METHOD).append("], [")
																	.append(AYNC_INVOKE_METHOD).append("], or [").append(AQUIRE_INVOKE_RESPONSE_METHOD).append("].").toString());
		writer.flush();
		writer.close();
	}
}
