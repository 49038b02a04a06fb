/*
 * Drives HttpConnectionAsyn against a local HTTP server that each test starts fresh, and reads
 * what reaches its listener. The server echoes the method, URI, body and X-Tag header as one line.
 * It gzips that reply for paths starting with /gzip and answers 404 for /missing. Each listener
 * callback puts one string, prefixed with the request code passed in, on a bounded queue. next()
 * polls that queue, so the checks run in order even though replies arrive on other threads.
 */
package com.evbevex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules NetWorkUtil rests on: the real status, the un-zipped body, the POST form body, onError. */
public class HttpConnectionAsynTest {
	private HttpServer server;
	private String base;
	/**
	 * Four slots are enough because each test waits for every reply before it sends the next
	 * request; add throws once the queue is full.
	 */
	private final BlockingQueue<String> results = new ArrayBlockingQueue<>(4);

	private final HttpConnectionAsyn conn = new HttpConnectionAsyn(new HttpConnectionAsyn.OnResponseListener() {
		public void onError(Exception e, int code) {
			results.add(code + " error");
		}

		public void onResponse(InputStream in, int status, int code) {
			results.add(code + " " + status + " " + read(in));
		}

		public void onFileResponse(InputStream in, int status, int code) {
			results.add(code + " file " + status + " " + read(in));
		}
	});

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and base is read back from the bound address
		// after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().toString();
			byte[] body = (exchange.getRequestMethod() + " " + path + " "
					+ new String(exchange.getRequestBody().readAllBytes(), "UTF-8") + " "
					+ exchange.getRequestHeaders().getFirst("X-Tag")).getBytes("UTF-8");
			if (path.startsWith("/gzip")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
					gz.write(body);
				}
				body = zipped.toByteArray();
				exchange.getResponseHeaders().add("Content-Encoding", "gzip");
			}
			exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void repliesCarryTheirStatusAndBody() throws Exception {
		HashMap<String, String> headers = new HashMap<>();
		headers.put("X-Tag", "sent");
		// Method 0 sends a GET with the query text appended to the URL as given; the two spaces in
		// the expected line come from the empty GET body.
		conn.connect(0, base + "/get", "?a=1", headers, 7);
		assertEquals("7 200 GET /get?a=1  sent", next());
		conn.connect(1, base + "/post", "a=1&b=2", null, 8);
		assertEquals("8 200 POST /post a=1&b=2 null", next());
		// The reply is zipped on the wire but must reach onResponse as the plain echo, so the body
		// is un-zipped first.
		conn.connect(0, base + "/gzip", "", null, 9);
		assertEquals("9 200 GET /gzip  null", next());
		conn.connect(0, base + "/missing", "", null, 10);
		assertTrue(next().startsWith("10 404 "));
		conn.downLoad(base + "/file", 41);
		assertEquals("41 file 200 GET /file  null", next());
	}

	@Test
	public void anUnreachableHostGivesOnError() throws Exception {
		int port;
		// Binding and then closing a socket on port 0 yields a port that nothing listens on, so
		// the connection is refused and onError fires with the request code.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		conn.connect(0, "http://127.0.0.1:" + port + "/x", "", null, 3);
		assertEquals("3 error", next());
		conn.downLoad("http://127.0.0.1:" + port + "/x", 41);
		assertEquals("41 error", next());
	}

	private String next() throws InterruptedException {
		String result = results.poll(10, TimeUnit.SECONDS);
		assertTrue("no reply", result != null);
		return result;
	}

	private static String read(InputStream in) {
		try {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (Exception e) {
			return "unreadable";
		}
	}
}
