/*
 * Tests HttpEntity's form and JSON POSTs, and HandleAsync's callback, against an in-process
 * com.sun.net.httpserver server on the loopback address. setUp starts the server and points
 * MyConfig.host at it, so the routes handed to HttpEntity reach it. The handler records each
 * request's URI, Content-Type and body in received, then answers with JSON echoing the body. It
 * sends HTTP 500 for URIs containing "fail". runAsync drives HandleAsync by polling and idling
 * Robolectric's main looper until parse has run or ten seconds pass; each test reads received or
 * the parsed values afterwards.
 */
package com.obtabex.marketmanager.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** HttpEntity and HandleAsync against a small HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpEntityTest {

	private HttpServer server;
	private final List<String> received = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 selects the default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			in.transferTo(bos);
			String body = bos.toString("UTF-8");
			// The handler runs on the server's threads, hence the lock on received.
			synchronized (received) {
				received.add(ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " " + body);
			}
			boolean fail = ex.getRequestURI().toString().contains("fail");
			// JSONObject.quote escapes the body so echo is a valid JSON string; the JSON code
			// stays 200 even when the HTTP status is 500.
			byte[] answer = ("{\"code\":200,\"echo\":" + JSONObject.quote(body) + "}").getBytes("UTF-8");
			// The "fail" route still gets a body, but with status 500, which the last test expects
			// to reach parse as an empty string.
			ex.sendResponseHeaders(fail ? 500 : 200, answer.length);
			OutputStream out = ex.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		// The trailing slash matters because routes are given without a leading one:
		// index.php?r=login/index arrives as /index.php?r=login/index.
		MyConfig.host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void formPairsArriveEncodedAndNullValuesAreSent() throws Exception {
		List<Pair> paras = new ArrayList<>();
		paras.add(new Pair("phone", "13800000000"));
		// A space, an ampersand and non-ASCII text check the encoding: UTF-8 percent escapes, the
		// space as + and & as %26.
		paras.add(new Pair("name", "张 三&"));
		// A null value must be sent as an empty value (keyword=), not dropped.
		paras.add(new Pair("keyword", null));
		String result = HttpEntity.doPostLocal("index.php?r=login/index", paras);
		assertEquals("/index.php?r=login/index application/x-www-form-urlencoded; charset=UTF-8 "
				+ "phone=13800000000&name=%E5%BC%A0+%E4%B8%89%26&keyword=", received.get(0));
		assertEquals("phone=13800000000&name=%E5%BC%A0+%E4%B8%89%26&keyword=", new JSONObject(result).getString("echo"));
	}

	@Test
	public void jsonBodyIsPostedRaw() throws Exception {
		HttpEntity.doPostLocalForJson("index.php?r=pshop/main", new JSONObject().put("id", 7));
		assertEquals("/index.php?r=pshop/main application/json; charset=UTF-8 {\"id\":7}", received.get(0));
	}

	@Test
	public void handleAsyncHandsTheBodyToParseOnTheMainThread() throws Exception {
		String[] parsed = runAsync("index.php?r=nmsg/is");
		// parse must run on the main looper's thread, so the thread names are compared.
		assertEquals(Looper.getMainLooper().getThread().getName(), parsed[1]);
		assertEquals(200, new JSONObject(parsed[0]).getInt("code"));
	}

	@Test
	public void failedOrUnreachableAnswersReachParseAsEmpty() throws Exception {
		assertEquals("", runAsync("index.php?r=fail")[0]);
		// With the server stopped, the connection fails, and that failure must also reach parse as
		// an empty string.
		server.stop(0);
		assertEquals("", runAsync("index.php?r=nmsg/is")[0]);
	}

	private String[] runAsync(final String route) throws InterruptedException {
		final String[] parsed = new String[2];
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public String getResult() {
				return HttpEntity.doPostLocal(route, new ArrayList<Pair>());
			}

			@Override
			public void parse(String xml) {
				parsed[0] = xml;
				parsed[1] = Thread.currentThread().getName();
			}
		});
		// Polls for up to 10 s: sleeping lets the worker finish, and idling the paused Robolectric
		// main looper runs the posted parse; on timeout parsed[0] stays null.
		long deadline = System.currentTimeMillis() + 10000;
		while (parsed[0] == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return parsed;
	}
}
