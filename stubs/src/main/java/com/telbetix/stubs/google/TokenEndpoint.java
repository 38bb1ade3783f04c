/*
 * Stand-in for Google's OAuth2 token endpoint (a sign-in service, not rebuilt): a plain local
 * endpoint on 127.0.0.1. It reads the posted JWT assertion (grant type jwt-bearer) and answers
 * a fresh access_token, expires_in and token_type; a post without an assertion gets an OAuth
 * error answer. Given a file path, it also writes a service-account key JSON made for the run
 * (a fresh RSA key, PKCS#8 PEM) whose token_uri points at itself.
 *
 * Arguments: [port (default 8089)] [key file to write]
 */
package com.telbetix.stubs.google;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TokenEndpoint {

	public static final String PATH = "/token";

	public static void main(String[] args) throws Exception {
		HttpServer vServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		String vUri = "http://127.0.0.1:" + vServer.getAddress().getPort() + PATH;
		if (args.length > 1) {
			writeKeyFile(args[1], vUri);
			System.out.println("Key file written: " + args[1]);
		}
		System.out.println("Token endpoint listening on " + vUri);
	}

	public static HttpServer start(int aPort) throws IOException {
		HttpServer vServer = HttpServer.create(new InetSocketAddress("127.0.0.1", aPort), 0);
		vServer.createContext(PATH, TokenEndpoint::token);
		vServer.start();
		return vServer;
	}

	private static void token(HttpExchange aExchange) throws IOException {
		Map<String, String> vForm = new HashMap<String, String>();
		for (String vPair : new String(aExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int vEq = vPair.indexOf('=');
			if (vEq > 0) {
				vForm.put(vPair.substring(0, vEq), URLDecoder.decode(vPair.substring(vEq + 1), StandardCharsets.UTF_8));
			}
		}
		String vAssertion = vForm.get("assertion");
		String[] vJwt = vAssertion == null ? new String[0] : vAssertion.split("\\.");
		int vStatus;
		String vBody;
		if (vJwt.length != 3) {
			vStatus = 400;
			vBody = "{\"error\":\"invalid_request\",\"error_description\":\"Missing or malformed assertion\"}";
		} else {
			String vClaims = new String(Base64.getUrlDecoder().decode(vJwt[1]), StandardCharsets.UTF_8);
			System.out.println("Token request, claims: " + vClaims);
			vStatus = 200;
			vBody = "{\"access_token\":\"ya29." + UUID.randomUUID() + "\",\"expires_in\":3600,\"token_type\":\"Bearer\"}";
		}
		byte[] vBytes = vBody.getBytes(StandardCharsets.UTF_8);
		aExchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		aExchange.sendResponseHeaders(vStatus, vBytes.length);
		try (OutputStream vOut = aExchange.getResponseBody()) {
			vOut.write(vBytes);
		}
	}

	/**
	 * Writes a service-account key JSON with a fresh RSA key whose token_uri is aTokenUri.
	 */
	public static void writeKeyFile(String aPath, String aTokenUri) throws Exception {
		KeyPairGenerator vGenerator = KeyPairGenerator.getInstance("RSA");
		vGenerator.initialize(2048);
		String vPem = "-----BEGIN PRIVATE KEY-----\\n"
				+ Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(vGenerator.generateKeyPair().getPrivate().getEncoded()).replace("\n", "\\n")
				+ "\\n-----END PRIVATE KEY-----\\n";
		String vJson = "{\"type\":\"service_account\",\"project_id\":\"local-test\",\"private_key_id\":\"" + UUID.randomUUID()
				+ "\",\"private_key\":\"" + vPem + "\",\"client_email\":\"runner@local-test.iam.gserviceaccount.com\",\"client_id\":\"1\",\"token_uri\":\"" + aTokenUri + "\"}";
		Files.write(Paths.get(aPath), vJson.getBytes(StandardCharsets.UTF_8));
	}
}
