/*
 * Stand-in for the outside services that 004_httpdelegate's mains call (an invoice service's token
 * and upload paths, two public echo services). It serves them on 127.0.0.1, plain HTTP and HTTPS
 * (the certificate comes from a keystore made by keytool); stubs/httpdelegate-hosts maps their
 * names here. Answers are computed from the request:
 *   POST /Auth/api/v1/account/token        JSON username and password, both non-empty -> {"access_token":"..."}
 *   POST /Invoice/api/v2/.../fattureelettroniche   X-Authorization non-empty -> file name and decoded byte count
 *   GET  /response-headers?k=v              the query parameters, as JSON and as response headers
 *   POST /post.php                          the posted body
 *
 * Arguments: <keystore (PKCS12)> <password> [http port, 80] [https port, 443]
 */
package com.telbetix.stubs.httpdelegate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDelegateServices {

	private final HttpServer iHttp;
	private final HttpsServer iHttps;

	public HttpDelegateServices(String aKeyStore, String aPassword, int aHttpPort, int aHttpsPort) throws Exception {
		KeyStore vStore = KeyStore.getInstance("PKCS12");
		try (InputStream vIn = new FileInputStream(aKeyStore)) {
			vStore.load(vIn, aPassword.toCharArray());
		}
		KeyManagerFactory vKmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		vKmf.init(vStore, aPassword.toCharArray());
		SSLContext vSsl = SSLContext.getInstance("TLS");
		vSsl.init(vKmf.getKeyManagers(), null, null);
		iHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", aHttpPort), 0);
		iHttps = HttpsServer.create(new InetSocketAddress("127.0.0.1", aHttpsPort), 0);
		iHttps.setHttpsConfigurator(new HttpsConfigurator(vSsl));
		for (HttpServer vServer : new HttpServer[] { iHttp, iHttps }) {
			vServer.createContext("/", HttpDelegateServices::handle);
			vServer.start();
		}
	}

	public void stop() {
		iHttp.stop(0);
		iHttps.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int vHttpPort = args.length > 2 ? Integer.parseInt(args[2]) : 80;
		int vHttpsPort = args.length > 3 ? Integer.parseInt(args[3]) : 443;
		new HttpDelegateServices(args[0], args[1], vHttpPort, vHttpsPort);
		System.out.println("HttpDelegateServices on 127.0.0.1, http " + vHttpPort + ", https " + vHttpsPort);
	}

	private static void handle(HttpExchange aEx) throws IOException {
		String vPath = aEx.getRequestURI().getPath();
		String vBody = new String(aEx.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (vPath.equals("/Auth/api/v1/account/token")) {
				token(aEx, new JSONObject(vBody));
			} else if (vPath.startsWith("/Invoice/api/v2/trasmissione/aoos/") && vPath.endsWith("/fattureelettroniche")) {
				upload(aEx, vBody);
			} else if (vPath.equals("/response-headers")) {
				JSONObject vJson = new JSONObject();
				String vQuery = aEx.getRequestURI().getRawQuery();
				for (String vPair : vQuery == null ? new String[0] : vQuery.split("&")) {
					String[] vKv = vPair.split("=", 2);
					String vKey = URLDecoder.decode(vKv[0], StandardCharsets.UTF_8);
					String vValue = vKv.length > 1 ? URLDecoder.decode(vKv[1], StandardCharsets.UTF_8) : "";
					aEx.getResponseHeaders().add(vKey, vValue);
					vJson.put(vKey, vValue);
				}
				answer(aEx, 200, "application/json", vJson.toString());
			} else if (vPath.equals("/post.php")) {
				answer(aEx, 200, "text/plain; charset=UTF-8", vBody);
			} else {
				answer(aEx, 404, "text/plain", "no such path: " + vPath);
			}
		} catch (JSONException | IllegalArgumentException e) {
			error(aEx, 400, "invalid_request", e.getMessage());
		}
	}

	private static void token(HttpExchange aEx, JSONObject aRequest) throws IOException {
		String vUser = aRequest.optString("username");
		String vPassword = aRequest.optString("password");
		if (vUser.isEmpty() || vPassword.isEmpty()) {
			error(aEx, 400, "invalid_grant", "username and password must not be empty");
			return;
		}
		String vToken;
		try {
			byte[] vDigest = MessageDigest.getInstance("SHA-256")
					.digest((vUser + ":" + vPassword + ":" + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
			vToken = Base64.getUrlEncoder().withoutPadding().encodeToString(vDigest);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		// Written by hand so that access_token is the first key.
		answer(aEx, 200, "application/json", "{\"access_token\":\"" + vToken + "\",\"token_type\":\"bearer\",\"expires_in\":3600,\"username\":"
				+ JSONObject.quote(vUser) + "}");
	}

	private static void upload(HttpExchange aEx, String aBody) throws IOException {
		String vAuth = aEx.getRequestHeaders().getFirst("X-Authorization");
		if (vAuth == null || vAuth.isEmpty()) {
			error(aEx, 401, "unauthorized", "X-Authorization header missing");
			return;
		}
		JSONObject vFile = new JSONObject(aBody).getJSONObject("fatturaFile");
		byte[] vDecoded = Base64.getDecoder().decode(vFile.getString("buffer"));
		JSONObject vAnswer = new JSONObject();
		vAnswer.put("nome", vFile.getString("nome"));
		vAnswer.put("bytes", vDecoded.length);
		answer(aEx, 200, "application/json", vAnswer.toString());
	}

	private static void error(HttpExchange aEx, int aCode, String aError, String aDescription) throws IOException {
		JSONObject vJson = new JSONObject();
		vJson.put("error", aError);
		vJson.put("error_description", aDescription);
		answer(aEx, aCode, "application/json", vJson.toString());
	}

	private static void answer(HttpExchange aEx, int aCode, String aType, String aText) throws IOException {
		byte[] vBytes = aText.getBytes(StandardCharsets.UTF_8);
		aEx.getResponseHeaders().set("Content-Type", aType);
		aEx.sendResponseHeaders(aCode, vBytes.length);
		aEx.getResponseBody().write(vBytes);
		aEx.close();
	}
}
