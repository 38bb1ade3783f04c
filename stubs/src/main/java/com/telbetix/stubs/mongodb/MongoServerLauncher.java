/*
 * Stand-in for a MongoDB server (not packaged here): starts de.bwaldvogel's mongo-java-server with
 * its memory backend, bound to 127.0.0.1 on the port given as argument (default 27017), and keeps
 * it up until the process is stopped. The data live as long as the process.
 */
package com.telbetix.stubs.mongodb;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoServerLauncher {

	public static void main(String[] args) throws InterruptedException {
		int vPort = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
		MongoServer vServer = new MongoServer(new MemoryBackend());
		vServer.bind("127.0.0.1", vPort);
		Runtime.getRuntime().addShutdownHook(new Thread(vServer::shutdownNow));
		System.out.println("MongoDB wire-protocol server listening on 127.0.0.1:" + vPort);
		Thread.currentThread().join();
	}
}
