package com.telbetix.gateway.commons;

import com.sun.net.httpserver.HttpServer;
import com.telbetix.gateway.commons.message.HttpGatewayDispatcher;
import com.telbetix.gateway.commons.utilities.Utilities;
import com.telbetix.gateway.models.microservice.*;

import java.lang.reflect.*;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** A hub on 127.0.0.1 for the tests: records "path body" of each call, answers status and body. */
public class TestHub implements AutoCloseable {
	/**
	 * The server's handler thread appends to this list while the test thread reads it, hence a
	 * concurrent list.
	 */
	public final List<String> calls = new CopyOnWriteArrayList<>();
	/**
	 * Volatile, so the handler thread sees a change made by the test before the next request.
	 */
	public volatile int status = 200;
	public volatile String answer = "";
	/**
	 * Port 0 lets the OS choose a free port, which url() reports; a backlog of 0 means the system
	 * default.
	 */
	private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);

	public TestHub() throws Exception {
		server.createContext("/", ex -> {
			// Entries look like "/api/services/sendmessage {...}"; a request with no body leaves a
			// trailing space, as in "/api/services/getConfig/ABC ".
			calls.add(ex.getRequestURI().getPath() + " " + new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			// For HttpServer, a length of -1 means the response has no body, so an empty answer
			// sends only the status.
			ex.sendResponseHeaders(status, answer.isEmpty() ? -1 : answer.length());
			ex.getResponseBody().write(answer.getBytes());
			ex.close();
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void close() {
		// Stops at once, without waiting for exchanges still in progress.
		server.stop(0);
	}

	public static GtwMicroserviceDef def(String uuid, String hubUrl) {
		GtwMicroserviceDef def = new GtwMicroserviceDef();
		def.setUuid(uuid);
		// The dispatcher takes the hub address from this otherValues entry; hubUrl may be null
		// when no hub is needed.
		def.getOtherValues().put("gtwMicroservice.hub.URL", hubUrl);
		return def;
	}

	/** The container's part: Utilities selecting the given service, or an active one over def. */
	public static Utilities utilities(GtwMicroserviceInterface service, GtwMicroserviceDef def) {
		return new Utilities() {
			public GtwMicroserviceInterface selectService() {
				// The proxy answers isActive with true and every other method with def, so
				// getMicroserviceDefinition returns def.
				return service != null ? service : (GtwMicroserviceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class[] { GtwMicroserviceInterface.class }, (p, m, a) -> m.getName().equals("isActive") ? (Object) true : def);
			}
		};
	}

	public static HttpGatewayDispatcher dispatcher(GtwMicroserviceInterface service, GtwMicroserviceDef def) throws Exception {
		// The constructor is not public, so it is made accessible before the instance is created.
		Constructor<HttpGatewayDispatcher> c = HttpGatewayDispatcher.class.getDeclaredConstructor();
		c.setAccessible(true);
		return set(c.newInstance(), "utilities", utilities(service, def));
	}

	public static <T> T set(T target, String name, Object value) throws Exception {
		// getDeclaredField looks only at the object's own class and not its superclasses, so the
		// field must be declared there.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
		return target;
	}

	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		// Checks up to 100 times, 50 ms apart (about 5 seconds in all), and then gives the final
		// check as the result.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}
}
