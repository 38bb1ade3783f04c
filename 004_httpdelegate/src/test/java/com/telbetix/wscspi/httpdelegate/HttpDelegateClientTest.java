/*
 * Runs HttpDelegateClient and HTTPResponseManagement against one LocalServer, started once for the
 * class and stopped after all its tests. The canned answers are UTF-8 text, a body that opens with
 * the three UTF-8 byte-order-mark bytes, and a two-part multipart body. Paths with no canned
 * answer, such as /echo, are echoed back with status 200. The tests cover the init, call and
 * handleResponse sequence, the older call that splits the head from the body, and the response
 * processor's flags on methods executed by Commons HttpClient 3.
 */
package com.telbetix.wscspi.httpdelegate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.wscspi.httpdelegate.client.HTTPDelegateResponse;
import com.telbetix.wscspi.httpdelegate.client.HttpDelegateClient;
import com.telbetix.wscspi.httpdelegate.utility.HTTPResponseManagement;

import java.util.HashMap;
import java.util.Set;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HttpDelegateClientTest {

	static LocalServer server;

	@BeforeAll
	static void start() throws Exception {
		// The /bom body is EF BB BF followed by "ok". The tests expect process to drop those three
		// bytes from the text, while the hex form keeps them.
		server = new LocalServer().answer("/text", 200, "text/plain; charset=UTF-8", "città")
				.answer("/bom", 200, "text/plain", new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'o', 'k' })
				.answer("/multi", 200, "multipart/mixed; boundary=XB", "--XB\r\n\r\none\r\n--XB\r\n\r\ntwo\r\n--XB--\r\n");
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	@Test
	void libraryInitCallHandleResponse() throws Exception {
		HttpDelegateClient vClient = new HttpDelegateClient();
		assertTrue(vClient.init(server.url("/text"), "GET"));
		// The HttpClient 5 client and the response are both closed when the block ends, after
		// handleResponse has run on the response.
		try (CloseableHttpClient vHttp = HttpClients.createDefault(); ClassicHttpResponse vResp = vClient.call(vHttp)) {
			HashMap<String, String> vMap = vClient.handleResponse(vResp);
			// Both text fields are expected to hold "città" decoded, so the charset named in
			// Content-Type must be used when reading the body.
			assertEquals("*OK", vMap.get("Status"));
			assertEquals("città", vMap.get("ResponseRawText"));
			assertEquals("città", vMap.get("ResponseString"));
		}
	}

	@Test
	void olderCallGivesHeadThenBody() throws Exception {
		HttpDelegateClient vClient = new HttpDelegateClient();
		assertTrue(vClient.init(server.url("/echo"), false, false));
		HashMap<String, String> vHeaders = new HashMap<>();
		vHeaders.put("Content-Type", "application/json");
		HTTPDelegateResponse vResp = vClient.call(HttpDelegateClient.Method.POST, "none", "", "", server.url("/echo"), "{\"x\":1}",
				null, vHeaders, false);
		assertEquals(200, vResp.getStatusCode());
		// The older call is expected to return two parts: first the status line and headers, each
		// ending in CRLF, then the raw body.
		String[] vParts = vResp.getResponsePartArr();
		assertEquals(2, vParts.length);
		assertTrue(vParts[0].startsWith("HTTP/1.1 200 OK\r\n"), vParts[0]);
		assertTrue(vParts[0].toLowerCase().contains("content-type: application/json\r\n"), vParts[0]);
		assertEquals("{\"x\":1}", vParts[1]);
		// This is the hex form of the seven echoed bytes {"x":1}: 7B '{', 22 '"', 78 'x', 22, 3A
		// ':', 31 '1', 7D '}'.
		assertEquals("7B2278223A317D", vResp.getHexResponse());
		// The server records the last request's headers, so this confirms that the custom header
		// map reached the wire.
		assertEquals("application/json", server.lastHeaders.getFirst("Content-Type"));
	}

	@Test
	void responseManagementProcessesExecutedMethod() throws Exception {
		HTTPResponseManagement vManagement = new HTTPResponseManagement();
		// The hex form still starts with EF BB BF, ahead of 6F 6B ("ok"), so it is taken before
		// the mark is stripped from the text.
		assertArrayEquals(new String[] { "ok" }, vManagement.process(executed("/bom"), false, false, false));
		assertEquals("EFBBBF6F6B", vManagement.getHexResponse());
		// The same instance is reused here, and the multipart body yields one string per part, in
		// order.
		assertArrayEquals(new String[] { "one", "two" }, vManagement.process(executed("/multi"), false, false, false));
	}

	@Test
	void responseManagementOptions() throws Exception {
		Set<String> vTemp = LocalServer.tempFiles();
		HTTPResponseManagement vManagement = new HTTPResponseManagement();
		// With the first flag the text comes back decoded. With the second flag it comes back as
		// Base64 of the raw bytes: Y2l0dMOg encodes the six UTF-8 bytes of "città", since à takes
		// two bytes.
		assertArrayEquals(new String[] { "città" }, vManagement.process(executed("/text"), true, false, false));
		assertArrayEquals(new String[] { "Y2l0dMOg" }, vManagement.process(executed("/text"), false, true, false));
		// Comparing the temp-file sets shows that neither option leaves a numbered .bin or .p7m
		// file behind.
		assertEquals(vTemp, LocalServer.tempFiles());
		server.answer("/byte", 200, "application/octet-stream", new byte[] { (byte) 0xFF });
		// With the third flag, a lone 0xFF byte, which is invalid as UTF-8, decodes to the
		// replacement character instead of failing.
		assertArrayEquals(new String[] { "\uFFFD" }, vManagement.process(executed("/byte"), false, false, true));
		String vBig = "no parts here ".repeat(1000);
		// The type is multipart/mixed, but there is no boundary and no "--" line anywhere in the
		// 14,000 characters (14 × 1000). The whole body is expected back as one part, not an
		// error.
		server.answer("/big", 200, "multipart/mixed", vBig);
		assertArrayEquals(new String[] { vBig }, vManagement.process(executed("/big"), false, false, false));
	}

	/**
	 * Executes a GET with Commons HttpClient 3 and returns the executed method, so process can
	 * read the status, headers and body from it.
	 */
	static GetMethod executed(String aPath) throws Exception {
		GetMethod vMethod = new GetMethod(server.url(aPath));
		new HttpClient().executeMethod(vMethod);
		return vMethod;
	}
}
