/*
 * Drives GoogleAuthorizer through PluginRunner. The success test starts the TokenEndpoint stub on
 * a free port and writes a key file that points at it. It checks that OAuth2SA answers "*OK" in
 * row 0 and a token JSON in row 1's ResponseRawText. The error test checks that a bad key type, a
 * missing key file or empty scopes each give "*ERROR", with the message in row 1's Value. An
 * unknown sub-method gives a null response.
 */
package com.telbetix.wscspi.google.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorResponse;
import Telbetix.smeui.wscspi.runner.PluginRunner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.telbetix.stubs.google.TokenEndpoint;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GoogleAuthorizerTest {

	@TempDir
	Path dir;

	private SPIWsCConnectorResponse run(String aSubMethod, String... aInput) throws Exception {
		// Two extra slots: the plug-in class name and the sub-method come before the inputs.
		String[] vArgs = new String[aInput.length + 2];
		vArgs[0] = GoogleAuthorizer.class.getName();
		vArgs[1] = aSubMethod;
		System.arraycopy(aInput, 0, vArgs, 2, aInput.length);
		return PluginRunner.run(vArgs);
	}

	@Test
	void serviceAccountTokenFromTheEndpoint() throws Exception {
		// Port 0 picks a free port, which is read back when building the token URL.
		HttpServer vServer = TokenEndpoint.start(0);
		try {
			String vKey = dir.resolve("key.json").toString();
			// The token URL is written into the key file, so the authorizer's request goes to the
			// stub.
			TokenEndpoint.writeKeyFile(vKey, "http://127.0.0.1:" + vServer.getAddress().getPort() + TokenEndpoint.PATH);
			SPIWsCConnectorResponse vResp = run("OAuth2SA", "KeyType=JSON", "KeyPath=" + vKey, "Scopes=https://www.googleapis.com/auth/cloud-platform,openid");
			assertEquals("*OK", vResp.getDataTable().get(0).get("Status"));
			JsonObject vToken = JsonParser.parseString(vResp.getDataTable().get(1).get("ResponseRawText")).getAsJsonObject();
			assertTrue(vToken.get("access_token").getAsString().startsWith("ya29."));
			long vExpiresIn = vToken.get("expires_in").getAsLong();
			// Accepts a lifetime up to 100 seconds short of 3600.
			assertTrue(vExpiresIn > 3500 && vExpiresIn <= 3600, "expires_in " + vExpiresIn);
		} finally {
			vServer.stop(0);
		}
	}

	@Test
	void errorsBecomeErrorRows() throws Exception {
		String vKey = dir.resolve("key.json").toString();
		// No endpoint listens on port 1; each case is expected to fail on its own input before
		// reaching it.
		TokenEndpoint.writeKeyFile(vKey, "http://127.0.0.1:1/token");
		String[][] vCases = {
				{ "Unknown key type P12", "KeyType=P12", "KeyPath=" + vKey, "Scopes=a" },
				{ "Missing file with path " + dir.resolve("none.json"), "KeyType=JSON", "KeyPath=" + dir.resolve("none.json"), "Scopes=a" },
				{ "Empty scopes", "KeyType=json", "KeyPath=" + vKey, "Scopes=" } };
		for (String[] vCase : vCases) {
			SPIWsCConnectorResponse vResp = run("OAuth2SA", vCase[1], vCase[2], vCase[3]);
			assertEquals("*ERROR", vResp.getDataTable().get(0).get("Status"));
			assertEquals(vCase[0], vResp.getDataTable().get(1).get("Value"));
		}
		// "OAuth2" is not a handled sub-method, and the runner returns null.
		assertNull(run("OAuth2", "KeyType=JSON"));
	}
}
