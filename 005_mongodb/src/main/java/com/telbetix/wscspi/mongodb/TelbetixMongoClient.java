/*
 * Wraps a MongoDB client and one database around a connection URL and database name, creating both
 * lazily on first use. getDb builds the client through getMongoClient, and execCommand runs
 * commands against that database. disconnect closes the client and clears both fields, so the next
 * call starts fresh.
 */
package com.telbetix.wscspi.mongodb;

import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;

import java.util.Iterator;

public class TelbetixMongoClient {
	
	protected MongoClient mongoClient ;
	protected MongoDatabase db;
	
	protected String url;
	protected String dbName; 
	
	public TelbetixMongoClient(String url, String dbName) {
		super();
		setUrl(url) ;	
		setDbName(dbName) ;
	}
	
	public MongoClient getMongoClient() {
		if(this.mongoClient == null) {
			this.mongoClient = new MongoClient(new MongoClientURI(getUrl())) ;
		}
		// Every call lists the databases, a server round trip, even when the client is already
		// cached.
		MongoIterable<String> vDBList = this.mongoClient.listDatabaseNames() ;
		Iterator<String>      iterator = vDBList.iterator() ;
		while(iterator.hasNext()) {
			String   vDBName = iterator.next() ; 
			System.out.println("////////////DB///////////////");
			System.out.println(vDBName);
		}

		return this.mongoClient;
	}
	
	public void setMongoClient(MongoClient mongoClient) {
		this.mongoClient = mongoClient;
	}
	
	public MongoDatabase getDb() {
		if(this.db == null) {
			// The database is cached, so changing dbName later has no effect until disconnect
			// clears it or setDb replaces it.
			this.db = getMongoClient().getDatabase(getDbName()) ;
		}
		return this.db;
	}
	
	public void setDb(MongoDatabase db) {
		this.db = db;
	}
	
	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDbName() {
		return this.dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	
	public boolean connect() throws Exception {
		MongoClient vClient = getMongoClient() ;
		MongoIterable<String> vDBList = vClient.listDatabaseNames() ;
		Iterator<String>      iterator = vDBList.iterator() ;
		// Returns true when the server lists at least one database name, false when the list is
		// empty.
		if(iterator.hasNext()) {
			String   vDBName = iterator.next() ; 
			System.out.println("////////////DB///////////////");
			System.out.println(vDBName);
			return true ;
		}
		return false ;
	}
	
	public void disconnect() {
		if(this.mongoClient != null) {
			this.mongoClient.close() ;
			this.mongoClient = null ;
			this.db = null ;
		}
	}
	
	public BasicDBObject execCommand(BasicDBObject bo) throws Exception {
		// getDb connects on first use, so this works without calling connect first.
		return this.getDb().runCommand(bo, BasicDBObject.class);
	}

}
