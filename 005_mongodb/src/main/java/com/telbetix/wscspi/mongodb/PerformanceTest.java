/*
 * Runs one insert command against a MongoDB server through MongoDBConnector and prints the
 * returned table. The command inserts three restaurant documents into the Restaurants collection
 * with unordered writes and a majority write concern.
 */
package com.telbetix.wscspi.mongodb;

import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorConf;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorInput;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PerformanceTest {
	
	public static void main(String[] args) {
		doTest();
	}
	
	public static void doTest() {

		// Prepare the configuration object for the connector
		SPIWsCConnectorConf vConf = new SPIWsCConnectorConf();
		// Setting -Dmongodb.host points the test at another server; PORT and DATABASE match init's
		// own defaults.
		vConf.addData(MongoDBConnector.HOSTNAME, System.getProperty("mongodb.host", "172.16.2.146"));
		vConf.addData(MongoDBConnector.PORT, "27017");
		vConf.addData(MongoDBConnector.DATABASE, "mydb");
		
		// Prepare the plugin and input objects
		MongoDBConnector vPlugin = new MongoDBConnector();
		SPIWsCConnectorInput vInput = new SPIWsCConnectorInput();
		
		String query = "   {\r\n" + 
				"insert: \"Restaurants\",\r\n" + 
				"\tdocuments: [\r\n" + 
				"\t\t\t { address: { building: \"11\", coord: [-74.138492, 40.631136], street: \"via G. Marconi\", zipcode: \"25100\" }, borough: \"porta Trento\", cuisine: \"Giapponese\", grades: [], name: \"Taichi\", restaurant_id: \"1\"},\r\n" + 
				"\t\t\t { address: { building: \"11\", coord: [-74.138492, 40.631136], street: \"via A. Volta\", zipcode: \"25100\" }, borough: \"viale Venezia\", cuisine: \"Francese\", grades: [], name: \"Maman\", restaurant_id: \"2\"},\r\n" + 
				"\t\t\t { address: { building: \"11\", coord: [-74.138492, 40.631136], street: \"via Iseo\", zipcode: \"25100\" }, borough: \"Carmine\", cuisine: \"Marocchina\", grades: [], name: \"Trallalla\", restaurant_id: \"3\"}\r\n" + 
				"\t\t  ],\r\n" + 
				"\tordered: false,\r\n" + 
				"\twriteConcern: { w: \"majority\", wtimeout: 5000 } \r\n" + 
				"   }  ";
		// Only QUERYSTR is set, so no response file is written, and AUTOCONNECT defaults to true,
		// letting the command connect and disconnect by itself.
		vInput.addData(MongoDBConnector.QUERYSTR, query);
		
		// init always returns true; the null session is only stored by the connector.
		if( vPlugin.init(null, vConf) ) {
			SPIWsCConnectorResponse vResp = vPlugin.invoke("EXECCOMMAND", vInput);
			if ( vResp != null )
			{
				System.out.println("******************SPIWsCConnectorResponse management*****************");
				// The table holds one row with ResponseCode, Status, ResponseRawText and
				// ErrorStackTrace; a successful insert prints Status *OK and the inserted count.
				ArrayList<HashMap<String, String>> vRespTable = vResp.getDataTable();
				Iterator<HashMap<String, String>> vRowIter = vRespTable.iterator();
				while(vRowIter.hasNext()) {
					HashMap<String, String> hashMap = vRowIter.next();
					if( hashMap != null ){
						Iterator<Map.Entry<String, String>> vEntryIter = hashMap.entrySet().iterator();
						while(vEntryIter.hasNext()) {
							Map.Entry<String, String> entry = vEntryIter.next();
							if(entry != null) {
								System.out.println(entry.getKey() + ": " + entry.getValue());
							}
						}
					}
				}
			}
		}
		
	}

}
