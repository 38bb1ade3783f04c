/*
 * Each test gets a fresh in-memory mongo-java-server on a free loopback port, which is shut down
 * afterwards. run calls the plugin through PluginRunner with host, port and database mydb as conf.
 * settings and returns the first result row. Other tests create MongoDBConnector directly and use
 * init and invoke, or call TelbetixMongoClient and the Test and PerformanceTest mains. The
 * expected ResponseCode is 0 on success, and each failure case below asserts its own code.
 */
package com.telbetix.wscspi.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorConf;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorInput;
import Telbetix.smeui.wscspi.runner.PluginRunner;

import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.MongoCollection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * MongoDBConnector, its mains and TelbetixMongoClient against mongo-java-server (memory backend) on loopback.
 */
class MongoDBConnectorTest {

	private static final String PLUGIN = MongoDBConnector.class.getName();

	private MongoServer server;
	private String port;

	@BeforeEach
	void start() {
		server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", 0);
		// The port is kept as text because it goes into arguments and URIs, and errorCodes later
		// appends a URI option to it.
		port = String.valueOf(server.getLocalAddress().getPort());
	}

	@AfterEach
	void stop() {
		server.shutdownNow();
	}

	private Map<String, String> run(String op, String... input) throws Exception {
		// Five fixed arguments come before the inputs: the plugin name, the operation, the host,
		// the port and the database.
		String[] args = new String[5 + input.length];
		args[0] = PLUGIN;
		args[1] = op;
		args[2] = "conf.HOSTNAME=127.0.0.1";
		args[3] = "conf.PORT=" + port;
		args[4] = "conf.DATABASE=mydb";
		System.arraycopy(input, 0, args, 5, input.length);
		return PluginRunner.run(args).getDataTable().get(0);
	}

	private MongoClient client() {
		return new MongoClient(new MongoClientURI("mongodb://127.0.0.1:" + port));
	}

	@Test
	void runnerConnectsInsertsAndFindsFromFileWritingTheResponse(@TempDir Path dir) throws Exception {
		Map<String, String> row = run("CONNECT");
		assertEquals("0", row.get("ResponseCode"));
		assertEquals("*OK", row.get("Status"));

		// The insert reply counts two documents, which the plugin reports as the Italian message
		// for the number of resulting records.
		row = run("EXECCOMMAND", "QUERYSTR={insert: \"Restaurants\", documents: [{name: \"Taichi\"}, {name: \"Maman\"}]}");
		assertEquals("Numero records risultanti: 2", row.get("ResponseRawText"));

		Path query = dir.resolve("query.json");
		Files.writeString(query, "{ find: \"Restaurants\", filter: { name: \"Maman\" } }");
		Path resp = dir.resolve("out/resp.txt");
		// The command is read from a file, and the result is written under an out directory that
		// does not exist yet. The raw text and the file must match.
		row = run("EXECCOMMAND", "PATHNAMEFILEINP=" + query, "PATHNAMERESP=" + resp);
		assertEquals("0", row.get("ResponseCode"));
		assertTrue(row.get("ResponseRawText").startsWith("[{\"name\": \"Maman\""), row.get("ResponseRawText"));
		assertFalse(row.get("ResponseRawText").contains("Taichi"));
		assertEquals(row.get("ResponseRawText"), Files.readString(resp));
	}

	@Test
	void oneInstanceConnectsRunsWithoutAutoconnectAndDisconnects() {
		try (MongoClient c = client()) {
			c.getDatabase("mydb").getCollection("Restaurants").insertOne(new Document("name", "Taichi"));
		}
		SPIWsCConnectorConf conf = new SPIWsCConnectorConf();
		conf.addData(MongoDBConnector.HOSTNAME, "127.0.0.1");
		conf.addData(MongoDBConnector.PORT, port);
		conf.addData(MongoDBConnector.DATABASE, "mydb");
		MongoDBConnector plugin = new MongoDBConnector();
		// The connector is configured directly with a null first argument, which exposes its
		// mongoClient field for the checks below.
		plugin.init(null, conf);

		assertEquals("0", plugin.invoke("CONNECT", new SPIWsCConnectorInput()).getDataTable().get(0).get("ResponseCode"));
		MongoClient first = plugin.mongoClient;
		// A second CONNECT replaces the client, and the first one must already be closed, as the
		// IllegalStateException shows.
		assertEquals("0", plugin.invoke("CONNECT", new SPIWsCConnectorInput()).getDataTable().get(0).get("ResponseCode"));
		assertThrows(IllegalStateException.class, () -> first.listDatabaseNames().first());
		SPIWsCConnectorInput input = new SPIWsCConnectorInput();
		input.addData(MongoDBConnector.QUERYSTR, "{find: \"Restaurants\"}");
		// With AUTOCONNECT set to false, the command runs on the client opened by the earlier
		// CONNECT.
		input.addData(MongoDBConnector.AUTOCONNECT, "false");
		Map<String, String> row = plugin.invoke("EXECCOMMAND", input).getDataTable().get(0);
		assertEquals("0", row.get("ResponseCode"));
		assertTrue(row.get("ResponseRawText").contains("\"name\": \"Taichi\""), row.get("ResponseRawText"));
		assertEquals("0", plugin.invoke("DISCONNECT", new SPIWsCConnectorInput()).getDataTable().get(0).get("ResponseCode"));

		// a command whose reply has no count, written to a bare file name
		input = new SPIWsCConnectorInput();
		input.addData(MongoDBConnector.QUERYSTR, "{ping: 1}");
		input.addData(MongoDBConnector.PATHNAMERESP, "ping-resp.txt");
		try {
			row = plugin.invoke("EXECCOMMAND", input).getDataTable().get(0);
		} finally {
			// The bare name resolves against the working directory, and the file is removed even
			// if invoke throws.
			new java.io.File("ping-resp.txt").delete();
		}
		assertEquals("0", row.get("ResponseCode"), row.get("ResponseRawText"));
	}

	@Test
	void errorCodes(@TempDir Path dir) throws Exception {
		// The failure codes are 40 for an unknown operation, 60 for a missing input file, 110 for
		// a blank query, and 100 for DISCONNECT on a plugin that never connected.
		assertEquals("40", run("BOGUS").get("ResponseCode"));
		assertEquals("60", run("EXECCOMMAND", "PATHNAMEFILEINP=" + dir.resolve("missing.json")).get("ResponseCode"));
		Map<String, String> row = run("EXECCOMMAND", "QUERYSTR=  ");
		assertEquals("110", row.get("ResponseCode"));
		assertEquals("*ERROR", row.get("Status"));
		row = run("DISCONNECT");
		assertEquals("100", row.get("ResponseCode"));
		// Each run builds a fresh plugin, so there is no client to disconnect, and the expected
		// trace names a NullPointerException.
		assertTrue(row.get("ErrorStackTrace").contains("NullPointerException"), row.get("ErrorStackTrace"));
		// the memory server has no authentication: the encoded user reaches it, and its refusal is reported
		row = run("CONNECT", "conf.USER=us@er", "conf.PASSWORD=p:w/d");
		assertEquals("100", row.get("ResponseCode"));
		assertTrue(row.get("ResponseRawText").contains("userName='us@er'"), row.get("ResponseRawText"));

		int closed;
		// Binding port 0 and then closing the socket yields a port on which nothing listens.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		// the URI option only shortens the driver's 30 s server selection wait
		port = closed + "/?serverSelectionTimeoutMS=500";
		// Code 90 is expected for both CONNECT and EXECCOMMAND when no server answers.
		assertEquals("90", run("CONNECT").get("ResponseCode"));
		assertEquals("90", run("EXECCOMMAND", "QUERYSTR={find: \"Restaurants\"}").get("ResponseCode"));
		SPIWsCConnectorConf conf = new SPIWsCConnectorConf();
		conf.addData(MongoDBConnector.HOSTNAME, "127.0.0.1");
		conf.addData(MongoDBConnector.PORT, port);
		MongoDBConnector plugin = new MongoDBConnector();
		plugin.init(null, conf);
		assertEquals("90", plugin.invoke("CONNECT", new SPIWsCConnectorInput()).getDataTable().get(0).get("ResponseCode"));
		// After a failed CONNECT, the client left in the field must already be closed.
		assertThrows(IllegalStateException.class, () -> plugin.mongoClient.listDatabaseNames().first());
	}

	@Test
	void testMainDeletesIdOneAndPrintsTheRecords() {
		try (MongoClient c = client()) {
			c.getDatabase("mydb").getCollection("documents")
					.insertMany(java.util.List.of(new Document("_id", "1").append("t", "first"), new Document("_id", "2").append("t", "second")));
		}
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The main reads its server URI from this property. The property is cleared and System.out
		// is restored in finally, so a failure does not leak into other tests.
		System.setProperty("mongodb.uri", "mongodb://127.0.0.1:" + port);
		try {
			System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
			com.telbetix.wscspi.mongodb.Test.main(new String[0]);
		} finally {
			System.setOut(out);
			System.clearProperty("mongodb.uri");
		}
		String printed = buf.toString(StandardCharsets.UTF_8);
		// The main is expected to delete the record with _id "1", report one deletion, and print
		// only the remaining record.
		assertTrue(printed.contains("Cancellati 1"), printed);
		assertTrue(printed.contains("mydb -> documents"), printed);
		assertTrue(printed.contains("{\"_id\": \"2\", \"t\": \"second\"}"), printed);
		assertFalse(printed.contains("first"), printed);
	}

	@Test
	void telbetixMongoClientConnectsRunsACommandAndDisconnects() throws Exception {
		try (MongoClient c = client()) {
			c.getDatabase("mydb").getCollection("Restaurants").insertOne(new Document("name", "Taichi"));
		}
		TelbetixMongoClient tc = new TelbetixMongoClient("mongodb://127.0.0.1:" + port, "mydb");
		assertTrue(tc.connect());
		// The count command's n field reflects the single document inserted above.
		assertEquals(1, tc.execCommand(new BasicDBObject("count", "Restaurants")).getInt("n"));
		tc.disconnect();
	}

	@Test
	void performanceTestInsertsItsThreeRestaurants() {
		// PerformanceTest keeps its fixed port 27017: only its host is a setting
		MongoServer fixed = new MongoServer(new MemoryBackend());
		try {
			// The port is fixed, so if it is busy the test is skipped rather than failed.
			fixed.bind("127.0.0.1", 27017);
		} catch (RuntimeException e) {
			Assumptions.abort("port 27017 is taken: " + e.getMessage());
		}
		// The host property points PerformanceTest at the loopback server bound above.
		System.setProperty("mongodb.host", "127.0.0.1");
		try (MongoClient c = new MongoClient(new MongoClientURI("mongodb://127.0.0.1:27017"))) {
			PerformanceTest.main(new String[0]);
			MongoCollection<Document> coll = c.getDatabase("mydb").getCollection("Restaurants");
			assertEquals(3, coll.countDocuments());
			// Three restaurants are expected, and the one with restaurant_id "2" must be Maman.
			assertEquals("Maman", coll.find(new Document("restaurant_id", "2")).first().getString("name"));
		} finally {
			System.clearProperty("mongodb.host");
			fixed.shutdownNow();
		}
	}
}
