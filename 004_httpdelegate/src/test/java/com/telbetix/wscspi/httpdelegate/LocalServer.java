/*
 * Runs a JDK HttpServer on a free loopback port chosen by the OS, with one handler for every path.
 * Each request bumps the counter and records its headers and query. It is then answered with the
 * code, type and body registered for its exact path, or else with its own body echoed as JSON with
 * status 200. answer can be chained and may be called while the server runs. tempFiles lets tests
 * compare snapshots taken before and after.
 */
package com.telbetix.wscspi.httpdelegate;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Test server on 127.0.0.1: keeps the last request, answers per path (default: 200, the body echoed as JSON). */
final class LocalServer implements AutoCloseable {

	private final HttpServer iServer;
	private final Map<String, Object[]> iAnswers = new HashMap<>();
	/**
	 * These are volatile because the handler thread writes them while the test thread reads them.
	 */
	volatile Headers lastHeaders;
	volatile String lastQuery;
	volatile int requests;

	LocalServer() throws IOException {
		iServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		iServer.createContext("/", ex -> {
			requests++;
			lastHeaders = ex.getRequestHeaders();
			lastQuery = ex.getRequestURI().getQuery();
			// The request body is read in full for every path; it is what the default answer
			// echoes back.
			byte[] vBody = ex.getRequestBody().readAllBytes();
			Object[] vA = iAnswers.getOrDefault(ex.getRequestURI().getPath(), new Object[] { 200, "application/json", vBody });
			ex.getResponseHeaders().set("Content-Type", (String) vA[1]);
			// The declared length is the exact size of the chosen body. For HttpServer a length of
			// 0 means chunked output, so an empty body is sent that way.
			ex.sendResponseHeaders((Integer) vA[0], ((byte[]) vA[2]).length);
			ex.getResponseBody().write((byte[]) vA[2]);
			ex.close();
		});
		iServer.start();
	}

	LocalServer answer(String aPath, int aCode, String aType, byte[] aBody) {
		// Registering the same path again replaces its earlier answer.
		iAnswers.put(aPath, new Object[] { aCode, aType, aBody });
		return this;
	}

	LocalServer answer(String aPath, int aCode, String aType, String aBody) {
		return answer(aPath, aCode, aType, aBody.getBytes(StandardCharsets.UTF_8));
	}

	/** The response handlers' temp files (millis and digits, .bin or .p7m) now in java.io.tmpdir. */
	static Set<String> tempFiles() {
		// Only names made of digits with a .bin or .p7m suffix are counted, so other temp files do
		// not disturb the comparison.
		return Set.of(new File(System.getProperty("java.io.tmpdir")).list((aDir, aName) -> aName.matches("\\d+\\.(bin|p7m)")));
	}

	String url(String aPath) {
		// The port is read from the bound address, because binding to 0 let the OS pick one.
		return "http://127.0.0.1:" + iServer.getAddress().getPort() + aPath;
	}

	@Override
	public void close() {
		iServer.stop(0);
	}
}
