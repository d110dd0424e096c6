/*
 * Robolectric tests that run HttpUtil against a local HttpServer. The server records each
 * request's URI and X-App header and answers 200 with text, or with JSON when the path contains
 * "json", and 500 when it contains "fail".
 */
package com.selvirex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.selvirex.database.DBHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
	private Context context;
	private HttpServer server;
	private String base;
	// what the server saw of the last request
	private String requestUri;
	private String requestHeader;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requestUri = exchange.getRequestURI().toString();
			requestHeader = exchange.getRequestHeaders().getFirst("X-App");
			boolean fail = requestUri.contains("fail");
			byte[] body = (requestUri.contains("json") ? "{\"name\":\"文件\",\"count\":2}" : "好 ok").getBytes("UTF-8");
			exchange.sendResponseHeaders(fail ? 500 : 200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
		// Proxy properties are process-wide, so they are cleared to keep one test's routing out of
		// the next.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void fullUrlSendsParamsEncodedInInfo() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bookId", "b 1");
		assertEquals("好 ok", HttpUtil.getStringData(context, base + "/data", params));
		// For a full URL the params are joined as key=value and sent form-encoded as a single info
		// parameter: "b 1" gives bookId=b 1, which encodes to bookId%3Db+1.
		assertEquals("/data?info=bookId%3Db+1", requestUri);
		Map<String, Object> map = HttpUtil.getMapData(context, base + "/json", null);
		assertEquals("文件", map.get("name"));
		// The JSON number 2 must come back as an Integer.
		assertEquals(2, map.get("count"));
	}

	@Test
	public void relativePathGoesToTheServerWithQueryAndHeaders() throws Exception {
		// the fixed server name reaches this machine's server through the standard proxy settings
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		Map<String, String> header = new HashMap<String, String>();
		header.put("X-App", "reader");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", "t1");
		params.put("header", header);
		assertEquals("好 ok", HttpUtil.getStringData(context, "/book/list", params));
		// Through a proxy the request line holds the absolute URI, so the check starts at the
		// path; the header map travels as request headers, not in the query.
		assertEquals("/book/list?token=t1", requestUri.substring(requestUri.indexOf("/book")));
		assertEquals("reader", requestHeader);
		params.put("user", "u");
		HttpUtil.getStringData(context, "login/check", params);
		// A path without a leading slash still reaches /login/check, and the expected query
		// carries only user, although token is still in params.
		assertEquals("/login/check?user=u", requestUri.substring(requestUri.indexOf("/login")));
		params.put("user", "u v&w");
		HttpUtil.getStringData(context, "login/check", params);
		// A space becomes + and & becomes %26.
		assertEquals("/login/check?user=u+v%26w", requestUri.substring(requestUri.indexOf("/login")));
	}

	@Test
	public void errorsGiveEmptyAndTellTheUser() throws Exception {
		// A 500 answer gives "" from getStringData and null from getMapData.
		assertEquals("", HttpUtil.getStringData(context, base + "/fail", null));
		assertNull(HttpUtil.getMapData(context, base + "/fail-json", null));

		int closedPort;
		// Binding and then closing a socket leaves a local port with nothing listening, so the
		// connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		assertEquals("", HttpUtil.getStringData(context, "http://127.0.0.1:" + closedPort + "/x", null));
		// The toast goes through the main looper, which must be idled before its text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络超时，请稍后再试", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Cleared first, so a value that stays null proves no request was sent without an active
		// network.
		requestUri = null;
		assertEquals("", HttpUtil.getStringData(context, base + "/data", null));
		assertNull(requestUri);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void baseUrlFromConfigRow() throws Exception {
		assertNull(HttpUtil.getBaseUrl(context));
		ContentValues v = new ContentValues();
		v.put("server", "example.org/");
		new DBHelper(context).getWritableDatabase().insert("config", null, v);
		assertEquals("http://example.org", HttpUtil.getBaseUrl(context));
	}

	@Test
	public void readStreamUsesTheCharset() throws Exception {
		// The bytes are GBK-encoded, so the text only returns intact if the given charset is used
		// for decoding.
		assertEquals("文件", HttpUtil.readStream(new ByteArrayInputStream("文件".getBytes("GBK")), "GBK"));
		assertEquals("文件", HttpUtil.readUTF8Stream(new ByteArrayInputStream("文件".getBytes("UTF-8"))));
	}
}
