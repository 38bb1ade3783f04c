/*
 * Two checks run here. IXAbletechConnector.mainAuthOld runs over TLS against HttpDelegateServices,
 * and OldHttpClient sends GET and POST to a LocalServer. The TLS test first writes the trust store
 * with keytool, then starts the services with that store and always stops them.
 */
package com.telbetix.wscspi.httpdelegate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.stubs.httpdelegate.HttpDelegateServices;
import com.telbetix.wscspi.httpdelegate.utility.OldHttpClient;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The surefire configuration maps the outside names to 127.0.0.1 (stubs/httpdelegate-hosts) and names
 * the trust store, which is made here with keytool before the first TLS use. Binds port 443.
 */
class IXAbletechStandInTest {

	@Test
	void mainAuthOldGetsTokenFromStandIn() throws Exception {
		String vStore = System.getProperty("javax.net.ssl.trustStore");
		// The old store is deleted first, because keytool -genkeypair refuses an alias that
		// already exists. The new key pair's subject and SAN match the host that mainAuthOld
		// contacts, so its certificate validates.
		Files.deleteIfExists(Path.of(vStore));
		Process vKeytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "httpdelegate",
				"-keyalg", "RSA", "-validity", "2", "-dname", "CN=ixapidemo.arxivar.it", "-ext", "SAN=dns:ixapidemo.arxivar.it",
				"-storetype", "PKCS12", "-keystore", vStore, "-storepass", "changeit").inheritIO().start();
		assertEquals(0, vKeytool.waitFor());
		// The services use the same store and password that keytool just wrote. They are stopped
		// in finally, so port 443 is freed even when an assertion fails.
		HttpDelegateServices vServices = new HttpDelegateServices(vStore, "changeit", 0, 443);
		try {
			// A non-empty password is expected to yield a 43-character token of letters, digits,
			// '_' and '-'. An empty password yields null.
			assertTrue(IXAbletechConnector.mainAuthOld("demo.user@mail.example", "pw").matches("[A-Za-z0-9_-]{43}"));
			assertNull(IXAbletechConnector.mainAuthOld("demo.user@mail.example", ""));
		} finally {
			vServices.stop();
		}
	}

	@Test
	void oldHttpClientGetAndPost() throws Exception {
		try (LocalServer vServer = new LocalServer().answer("/get", 200, "text/plain", "line1\nline2")) {
			// The parameters go out as the query string, and the two body lines come back joined
			// without their newline.
			assertArrayEquals(new String[] { "200", "line1line2" }, new OldHttpClient().sendGet(vServer.url("/get"), "key=1"));
			assertEquals("key=1", vServer.lastQuery);
			// /post has no canned answer, so the echoed body equals the posted parameters.
			assertArrayEquals(new String[] { "200", "key=2" }, new OldHttpClient().sendPost(vServer.url("/post"), "key=2"));
			vServer.answer("/gone", 404, "text/plain", "gone");
			// For the 404 the second element is expected to mention the path, so it is more than
			// the bare body "gone".
			String[] vGone = new OldHttpClient().sendGet(vServer.url("/gone"), null);
			assertEquals("404", vGone[0]);
			assertTrue(vGone[1].contains("/gone"), vGone[1]);
		}
	}
}
