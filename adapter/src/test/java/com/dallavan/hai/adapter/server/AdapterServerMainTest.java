/*
 * Starts LogicEngineStub on one free port and the adapter server on another, pointing the adapter
 * at the engine through the hai.engine.url system property, then drives the adapter end to end.
 * HTTP tests POST bodies to /adapter with hai.* headers naming the method and target, then check
 * the status, the body and the hai.code and hai.description headers. SOAP tests call the same
 * three operations through Axis at /services/AdapterInboundPoint. Asynchronous cases poll
 * aquireInvokeResponse, since the background thread may not have stored a response yet.
 */
package com.dallavan.hai.adapter.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dallavan.hai.adapter.adapter.impl.AdapterInboundPoint;
import com.dallavan.hai.engine.LogicEngineStub;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Invokes the logic engine stand-in through the adapter server, over HTTP and SOAP.
 */
public class AdapterServerMainTest {
	/**
	 * Base address set once in start and shared by every test; post and soap append their paths to
	 * it.
	 */
	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		int enginePort = freePort();
		int port = freePort();
		// Must be set before any invocation; AdapterInboundPoint reads this property on every
		// syncInvoke, which is also why testEngineErrors can change it between calls.
		System.setProperty(AdapterInboundPoint.ENGINE_URL, "service:jmx:rmi:///jndi/rmi://localhost:" + enginePort + "/hai");
		LogicEngineStub.main(new String[] {String.valueOf(enginePort)});
		new AdapterServerMain().process(new String[] {String.valueOf(port)});
		url = "http://localhost:" + port;
	}

	/**
	 * Binding port 0 lets the system choose a free port, which is read and released so the engine
	 * or Jetty can bind it next.
	 */
	private static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/**
	 * POST body to the servlet with the headers, given as name, value pairs.
	 */
	private static HttpURLConnection post(String[] headers, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url + "/adapter").openConnection();
		connection.setDoOutput(true);
		// Headers come as name, value pairs, so the loop steps by two; an odd-length array would
		// throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < headers.length; i += 2) connection.setRequestProperty(headers[i], headers[i + 1]);
		// With doOutput set, writing the body makes HttpURLConnection send a POST instead of the
		// default GET.
		connection.getOutputStream().write(body.getBytes("UTF-8"));
		return connection;
	}

	private static String[] invoke(String method, String targetLogicApp, String targetLogicService) {
		return new String[] {"hai.method", method, "hai.sourceLogicApp", "test", "hai.targetLogicApp", targetLogicApp, "hai.targetLogicService", targetLogicService};
	}

	private static String[] aquire() {
		return new String[] {"hai.method", "aquireInvokeResponse"};
	}

	private static String read(HttpURLConnection connection) throws IOException {
		// For 400 and 500 answers the text is in the error stream; getInputStream would throw an
		// IOException there.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		InputStreamReader reader = new InputStreamReader(in, "UTF-8");
		StringBuffer sb = new StringBuffer();
		// Reading char by char up to -1 keeps every \r and \n, which the echo check depends on.
		for (int c = reader.read(); c != -1; c = reader.read()) sb.append((char) c);
		reader.close();
		return sb.toString();
	}

	private static void assertResponse(int code, String message, HttpURLConnection connection) throws IOException {
		assertEquals(code, connection.getResponseCode());
		assertEquals(message, read(connection));
	}

	@Test
	public void testSyncInvoke() throws Exception {
		HttpURLConnection connection = post(invoke("syncInvoke", "demo", "upper"), "hello");
		assertResponse(200, "HELLO", connection);
		assertEquals("0", connection.getHeaderField("hai.code"));
		assertEquals("demo.upper invoked by test", connection.getHeaderField("hai.description"));
		// Mixed \r\n and \n line ends and an empty line must come back unchanged through
		// demo.echo.
		assertResponse(200, "line1\r\nline2\n\nline4\n", post(invoke("syncInvoke", "demo", "echo"), "line1\r\nline2\n\nline4\n"));
	}

	@Test
	public void testAyncInvokeThenAquireInvokeResponse() throws Exception {
		// The body of an ayncInvoke answer is the message id.
		String messageId = read(post(invoke("ayncInvoke", "demo", "upper"), "hello"));
		HttpURLConnection connection = post(aquire(), messageId);
		// Polls up to 100 times at 50 ms, about 5 seconds, until the stored response gives a 200.
		for (int i = 0; i < 100 && connection.getResponseCode() != 200; i++) {
			Thread.sleep(50);
			connection = post(aquire(), messageId);
		}
		assertResponse(200, "HELLO", connection);
		// A second acquire gets 500 because aquireInvokeResponse removes the entry, so each
		// response can be taken only once.
		assertResponse(500, "Cannot get response with message id[" + messageId + "].", post(aquire(), messageId));
	}

	@Test
	public void testServletErrors() throws Exception {
		assertResponse(400, "Do not use GET, use POST instead.", (HttpURLConnection) new URL(url + "/adapter").openConnection());
		assertResponse(400, "Cannot get header[hai.method] value.", post(new String[0], ""));
		assertResponse(400, "Header[hai.method] value error, only[syncInvoke], [ayncInvoke], or [aquireInvokeResponse].",
				post(new String[] {"hai.method", "invoke"}, ""));
		assertResponse(400, "Cannot get header[hai.sourceLogicApp] value.", post(new String[] {"hai.method", "syncInvoke"}, ""));
		assertResponse(500, "Miss message id.", post(aquire(), ""));
	}

	@Test
	public void testEngineErrors() throws Exception {
		// The logic app nope is not registered in the engine, and the expected body is just its
		// object name.
		assertResponse(500, "hai.logicapp:name=nope", post(invoke("syncInvoke", "nope", "upper"), "hello"));
		String engineUrl = System.getProperty(AdapterInboundPoint.ENGINE_URL);
		// No connector server listens on a fresh free port, so the connection fails; finally
		// restores the property so later tests still reach the engine.
		System.setProperty(AdapterInboundPoint.ENGINE_URL, "service:jmx:rmi:///jndi/rmi://localhost:" + freePort() + "/hai");
		try {
			HttpURLConnection connection = post(invoke("syncInvoke", "demo", "upper"), "hello");
			assertEquals(500, connection.getResponseCode());
			assertTrue(read(connection).startsWith("Failed to retrieve RMIServer stub"));
		} finally {
			System.setProperty(AdapterInboundPoint.ENGINE_URL, engineUrl);
		}
	}

	/**
	 * A dynamic Axis call: parameters go by position as targetLogicService, body, targetLogicApp,
	 * sourceLogicApp.
	 */
	private static Object soap(String operation, Object[] params) throws Exception {
		Call call = (Call) new Service().createCall();
		call.setTargetEndpointAddress(new URL(url + "/services/AdapterInboundPoint"));
		call.setOperationName(operation);
		return call.invoke(params);
	}

	@Test
	public void testSoap() throws Exception {
		Object[] response = (Object[]) soap("syncInvoke", new Object[] {"upper", "hello", "demo", "test"});
		assertEquals("[0, demo.upper invoked by test, HELLO]", Arrays.asList(response).toString());

		String messageId = (String) soap("ayncInvoke", new Object[] {"echo", "hello", "demo", "test"});
		Object[] aquired = null;
		for (int i = 0; i < 100 && aquired == null; i++) {
			Thread.sleep(50);
			aquired = (Object[]) soap("aquireInvokeResponse", new Object[] {messageId});
		}
		// Index 2 is the encoded body; echo returns hello unchanged.
		assertEquals("hello", aquired[2]);
		// Null now, since the poll above already took the response.
		assertNull(soap("aquireInvokeResponse", new Object[] {messageId}));

		try {
			soap("syncInvoke", new Object[] {"upper", "hello", "nope", "test"});
			fail("unknown logic app");
		} catch (AxisFault e) {
			assertTrue(e.getFaultString().endsWith("hai.logicapp:name=nope"));
		}
	}
}
