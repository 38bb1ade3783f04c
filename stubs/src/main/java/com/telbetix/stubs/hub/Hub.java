/*
 * STAND-IN: the gateway hub the commons' dispatcher posts to (001_commons). A small server on
 * 127.0.0.1 serving the /api/services paths the commons call; it keeps what it is sent, answers
 * getConfig/{uuid} from the registrations and prints each call.
 */
package com.telbetix.stubs.hub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps posted registrations, configurations and messages in memory, keyed by the JSON field each
 * call names. The key gtwMicroservice.uuid is read as one literal top-level name, not as a nested
 * path. GET getConfig/{uuid} is answered from the service registrations. Unknown calls give 404, a
 * bad or keyless body gives 400, and an empty answer sends no body.
 */
public class Hub {

	private static final String API = "/api/services/";

	/** Registered microservice definitions by uuid, as they were posted. */
	private final Map<String, String> services = new ConcurrentHashMap<>();
	/** Registered configurations by their gtwMicroservice.uuid. */
	private final Map<String, String> configurations = new ConcurrentHashMap<>();
	private final List<String> messages = new CopyOnWriteArrayList<>();

	/** Hub [port], default 8090. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(API, new Hub()::handle);
		server.start();
		System.out.println("Hub listening on http://127.0.0.1:" + server.getAddress().getPort() + API);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(API.length());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println(LocalTime.now() + " " + exchange.getRequestMethod() + " " + API + path + (body.isEmpty() ? "" : " " + body));
		int status = 200;
		String answer = "";
		try {
			boolean post = "POST".equals(exchange.getRequestMethod());
			if (post && path.equals("registerservice")) {
				services.put(uuid(body, "uuid"), body);
			}
			else if (post && path.equals("unregisterservice")) {
				status = services.remove(uuid(body, "uuid")) != null ? 200 : 404;
			}
			else if (post && path.equals("sendmessage")) {
				messages.add(body);
			}
			else if (post && path.equals("registerConfiguration")) {
				configurations.put(uuid(body, "gtwMicroservice.uuid"), body);
			}
			else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("getConfig/")) {
				answer = services.get(path.substring("getConfig/".length()));
				status = answer != null ? 200 : 404;
			}
			else {
				status = 404;
			}
		}
		catch (RuntimeException e) {
			status = 400;
			answer = String.valueOf(e.getMessage());
		}
		byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
		System.out.println("  -> " + status);
	}

	private static String uuid(String json, String key) {
		JsonObject object = JsonParser.parseString(json).getAsJsonObject();
		if (!object.has(key)) {
			throw new IllegalArgumentException("no " + key);
		}
		return object.get(key).getAsString();
	}
}
