/*
 * Starts a JDK HttpServer on a loopback port before each test and stops it after, so
 * HttpUtils.execute can be checked end to end against real sockets. The handler sends the
 * request's method, raw query, Content-Type and body back as the response text, so each assertion
 * can see exactly what HttpUtils sent. The tests cover query encoding on GET, a POST body with a
 * header, a 404 whose body is still returned, a closed port that yields null, and parsing of
 * Expires dates.
 */
package am.imsdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: HttpUtils runs a GET and a POST against a loopback HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which is read back when base is built after
		// start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// answers "<method> <query> <content-type> <body>"; /missing answers 404
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				// Loops until the stream reports no more bytes, so a body that arrives in several
				// reads is collected whole.
				while ((n = in.read(buf)) > 0) {
					body.write(buf, 0, n);
				}
				// getRawQuery is null without a query string and getFirst is null without a
				// Content-Type header, which is why the expected answers contain the literal word
				// "null".
				String text = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
						+ ex.getRequestHeaders().getFirst("Content-Type") + " " + body.toString("UTF-8");
				byte[] out = text.getBytes("UTF-8");
				ex.getResponseHeaders().add("Cache-Control", "max-age=60");
				// The length passed here becomes the Content-Length, so it must be the byte count
				// of out rather than the character count of text.
				ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, out.length);
				ex.getResponseBody().write(out);
				ex.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void getSendsParamsAndPostSendsTheBody() {
		Map params = new LinkedHashMap();
		params.put("a", "1");
		params.put("q", "x y&z");
		HttpCacheEntry get = HttpUtils.execute(new HttpRequest(base + "/list", params));
		assertEquals(200, get.getStatusCode());
		// The LinkedHashMap keeps a before q, and "x y&z" arrives as one value because the space
		// is sent as + and the ampersand as %26.
		assertEquals("GET a=1&q=x+y%26z null ", get.getBody());

		HttpRequest post = new HttpRequest(base + "/community/gettopicinfo");
		post.setHeader("Content-Type", "application/json");
		post.setBody("{\"topic_id\":\"话题\"}");
		HttpCacheEntry resp = HttpUtils.execute(post);
		assertEquals(200, resp.getStatusCode());
		assertEquals("POST null application/json {\"topic_id\":\"话题\"}", resp.getBody());
	}

	@Test
	public void errorStatusKeepsItsBodyAndAnUnreachableServerGivesNull() throws IOException {
		HttpCacheEntry missing = HttpUtils.execute(new HttpRequest(base + "/missing"));
		assertEquals(404, missing.getStatusCode());
		assertEquals("GET null null ", missing.getBody());

		// Binding to port 0 and then closing the socket yields a port with no listener; the 2000
		// ms connect timeout bounds the wait if the connection is not refused at once.
		ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = free.getLocalPort();
		free.close();
		HttpRequest dead = new HttpRequest("http://127.0.0.1:" + port + "/x");
		dead.setConnectTimeout(2000);
		assertNull(HttpUtils.execute(dead));
	}

	@Test
	public void expiresDatesParseAndBadOnesGiveMinusOne() {
		assertEquals(784111777000L, HttpUtils.parseExpires("Sun, 06 Nov 1994 08:49:37 GMT"));
		// Text that is not in date form gives -1 rather than an exception.
		assertEquals(-1L, HttpUtils.parseExpires("soon"));
	}
}
