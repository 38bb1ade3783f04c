/*
 * Command-line check against a MongoDB server whose URI comes from the mongodb.uri system
 * property. It prints the database names, deletes one document with _id "1" from the documents
 * collection of mydb and prints the deleted count. It then walks every database and collection,
 * printing each document both as toString and as JSON.
 */
package com.telbetix.wscspi.mongodb;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.MongoQueryException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;
import com.mongodb.client.model.Filters;
import com.mongodb.client.result.DeleteResult;

import java.util.Iterator;

import org.bson.Document;
import org.bson.conversions.Bson;

public class Test {

	public static void main(String[] args) {
        MongoClient mongoClient = new MongoClient(new MongoClientURI(System.getProperty("mongodb.uri", "mongodb://admin:<PASSWORD>@mongodb-host.example:27017")));

        MongoIterable<String> vDBList = mongoClient.listDatabaseNames() ;
        Iterator<String>      iterator = vDBList.iterator() ;
    	while(iterator.hasNext()) {
    		String vDBName = iterator.next() ; 
    	    System.out.println(vDBName);
    	}
    	
        MongoDatabase db = mongoClient.getDatabase("mydb");
		MongoCollection<Document> collection = db.getCollection("documents");
		// getCollection returns a handle without querying the server, so this prints true whether
		// or not the collection exists.
		boolean result = db.getCollection("documents") != null;
		if(result)
			System.out.println(result);
		else
			System.err.println(result);

        // The filter matches only a string _id of "1", not a numeric 1 or an ObjectId, and
        // deleteOne removes at most one document, so the count is 0 or 1.
        Bson filter = Filters.eq("_id","1");
        DeleteResult deleteResult  = collection.deleteOne(filter);
        
        int count = (int) deleteResult.getDeletedCount();
        System.out.println("Cancellati " + count);

		result = db.getCollection("documents") != null;
		if(result)
			System.out.println(result);
		else
			System.err.println(result);

        vDBList = mongoClient.listDatabaseNames() ;
        iterator = vDBList.iterator() ;
    	while(iterator.hasNext()) {
    		String   vDBName = iterator.next() ; 
    	    System.out.println(vDBName);
    	    MongoDatabase vDB = mongoClient.getDatabase(vDBName);
            Iterator<String> vCollIter   = vDB.listCollectionNames().iterator() ;
            while(vCollIter.hasNext()) {
            	String vCollName = vCollIter.next() ;
            	System.out.println("**********Collection**************");
            	System.out.println(vDBName + " -> " + vCollName);
            	System.out.println("++++++++++++Records+++++++++++++++");
            	MongoCollection vColl = vDB.getCollection(vCollName);
                FindIterable vIterObj = vColl.find() ;
                // A MongoQueryException from one collection is printed, and the walk continues
                // with the next collection.
                try {
	                Iterator<Document> vIter = vIterObj.iterator() ;
	                while(vIter.hasNext()) {
	                	Document vObj = vIter.next() ;
	                	String vJSon = vObj.toJson() ;
	                	
	                	String vStr = vObj.toString() ;
	                	System.out.println("*************** " + vObj);
	                	System.out.println("--------------- " + vJSon);
	                }
                }
                catch(MongoQueryException e) {
                	e.printStackTrace();
                }
            }
    	}
    }
	
}
