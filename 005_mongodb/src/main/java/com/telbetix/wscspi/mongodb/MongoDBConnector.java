package com.telbetix.wscspi.mongodb;

import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorConf;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorInput;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorResponse;
import Telbetix.smeui.wscspi.interaction.SPIWsCConnectorAdapter;
import Telbetix.smeui.wscspi.interaction.interfaces.SPIWsCConnectorInterface;
import com.telbetix.wscspi.amazonspapi.TelbetixResponse;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.MongoTimeoutException;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;
import com.mongodb.util.JSON;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Class to manage the connection to a DB MongoDB.
 */
public class MongoDBConnector extends SPIWsCConnectorAdapter implements SPIWsCConnectorInterface {
	
	// Declared the name of the configuration parameters
	public static final String HOSTNAME				= "HOSTNAME" ;
	/**
	 * Configuration keys read by init; each missing or whitespace-only value falls back to a
	 * default there.
	 */
	public static final String PORT					= "PORT" ;
	public static final String DATABASE				= "DATABASE" ;
	public static final String USER					= "USER" ;
	public static final String PASSWORD				= "PASSWORD" ;
	
	// Declared the name of parameters of the operation input
	public static final String PATHNAMERESP 		= "PATHNAMERESP" ;
	/**
	 * Input keys read by invoke; PATHNAMEFILEINP is only read when QUERYSTR is blank, and
	 * AUTOCONNECT only matters for EXECCOMMAND.
	 */
	public static final String PATHNAMEFILEINP 		= "PATHNAMEFILEINP" ;
	public static final String QUERYSTR 			= "QUERYSTR" ;
	public static final String AUTOCONNECT 			= "AUTOCONNECT" ;
	
	// Declared the name of fields of the output table of the operation
	public static final String RESPONSECODE			= "ResponseCode" ;
	/**
	 * Keys of the single row that setResponse puts in the response table.
	 */
	public static final String STATUS 				= "Status" ;
	public static final String RESPONSERAWTEXT 		= "ResponseRawText" ;
	public static final String ERRORSTACKTRACE 		= "ErrorStackTrace" ;

	// Declared the response codes
	public static final String RETCODEERROROUTPUTPARAM					= "40" ;
	/**
	 * Values placed in ResponseCode; only RETCODEOK gives Status *OK, and any other value gives
	 * *ERROR.
	 */
	public static final String RETCODEERROROUTPUTFILE					= "50" ;
	public static final String RETCODEERRORINPUTFILE					= "60" ;
	public static final String RETCODEERRORINVALIDHOST					= "80" ;
	public static final String RETCODEERRORCONNECTIONTIMEOUT			= "90" ;
	public static final String RETCODEERRORNODATABASE					= "100" ;
	public static final String RETCODEERROREMPTYQUERYSTRING				= "110" ;
	public static final String RETCODEERRORUNKNOWNOPERATION				= "120" ;
	public static final String RETCODEOK								= "0" ;

	public static final String EMPTY									= "EMPTY" ;


	// Variables
	protected SezInterface mySez;

	/**
	 * Connection settings filled by init and read by connect when it builds the URL, so init must
	 * run before the first connect.
	 */
	protected String hostname;
	protected String port;
	protected String database;
	protected String user;
	protected String password;
	/**
	 * Response file path of the current invoke, kept in a field because setResponse reads it to
	 * write the response text.
	 */
	protected String outMsg;

	/**
	 * Client and database shared by connect, execCommand and disconnect; connect closes any
	 * earlier client before replacing it.
	 */
	protected MongoClient mongoClient;
	protected MongoDatabase db;
	
	/**
	 * hh is the 1-12 hour and the pattern has no AM/PM marker, so 14:05:00 prints as 02:05:00.
	 */
	protected DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss"); 

	/**
	* Method to set the variables with input configuration.
	*/
	@Override
	public boolean init(SezInterface sez, SPIWsCConnectorConf conf) {
		
		// Kept only so getSez can return it; a null session is accepted, as PerformanceTest
		// passes.
		mySez = sez;
		
		// A PORT of "  " becomes 27017; non-blank values are stored untrimmed.
		if (conf.getData(HOSTNAME) != null && conf.getData(HOSTNAME).trim().length() > 0)
			hostname = conf.getData(HOSTNAME);
		else 
			hostname = "localhost";
		if (conf.getData(PORT) != null && conf.getData(PORT).trim().length() > 0)
			port = conf.getData(PORT);
		else 
			port = "27017";
		if (conf.getData(DATABASE) != null && conf.getData(DATABASE).trim().length() > 0)
			database = conf.getData(DATABASE);
		else 
			database = "mydb";
		if (conf.getData(USER) != null && conf.getData(USER).trim().length() > 0)
			user = conf.getData(USER);
		else 
			user = "";
		if (conf.getData(PASSWORD) != null && conf.getData(PASSWORD).trim().length() > 0)
			password = conf.getData(PASSWORD);
		else 
			password = "";
		
		return true;
	}
	/**
	* Method to manage the type of operations that can be executed.
	*/
	@Override
	public SPIWsCConnectorResponse invoke(String operation, SPIWsCConnectorInput input) {
		
		TelbetixResponse sr = new TelbetixResponse() ;
		Operazione ope = null ;
		File outFileMsg = null ;
		String inpFile = null ;
		File inpFileBody = null ;
		File errFileMsg = null ;
		String query = "" ;

		try {
			// valueOf needs the exact enum name, so "connect" or an unknown name ends here with
			// code 40, before the file parameters are read.
			ope = Operazione.valueOf(operation) ;
		}
		catch(Exception e) {
			sr.setCode(RETCODEERROROUTPUTPARAM);
			sr.setText("Unknown operation: " + operation);
			return setResponse(input, sr);
		}

		inpFile = input.getData(PATHNAMEFILEINP) ;
		outMsg = input.getData(PATHNAMERESP) ;
		query = input.getData(QUERYSTR) ;
		
		System.out.println("Parametri ricevuti");
		if (outMsg != null) {
			System.out.println("File output:" + outMsg);
			// A whitespace-only path is rejected with code 40.
			if (outMsg == null || outMsg.trim().length() <= 0) {
				sr.setCode(RETCODEERROROUTPUTPARAM);
				sr.setText("Output file is required");
				return setResponse(input, sr);
			}
			else {
				try {
					outFileMsg = new File(outMsg) ;
					// getAbsoluteFile gives a bare name such as out.txt the working directory as
					// its parent instead of null.
					File pathOutMsg = outFileMsg.getAbsoluteFile().getParentFile() ;
					if (!pathOutMsg.exists()) {
						if (!pathOutMsg.mkdirs()) {
							sr.setCode(RETCODEERROROUTPUTFILE);
							sr.setText("Path output file not exists");
							return setResponse(input, sr);
						}
					}
					if (!pathOutMsg.isDirectory()) {
						sr.setCode(RETCODEERROROUTPUTFILE);
						sr.setText("Path output file not exists");
						return setResponse(input, sr);
					}
					// Creating and closing the file proves it is writable before any database
					// work; deleting it leaves only setResponse's final write.
					FileOutputStream vOut = new FileOutputStream(outFileMsg) ;
					vOut.close();
					if(outFileMsg.exists()) 
						outFileMsg.delete() ;
				}
				catch(Exception e) {
					sr.setCode(RETCODEERROROUTPUTFILE);
					sr.setText(e);
					StringWriter sw = new StringWriter();
				    PrintWriter pw = new PrintWriter(sw);
				    e.printStackTrace(pw);
				    sr.setStackTrace(sw.toString());
					return setResponse(input, sr);
				}
			}
		}
		
		if (inpFile != null) {
			// The inline query takes precedence; the input file is read only when QUERYSTR is
			// missing or blank.
			if (query == null || query.trim().length() <= 0) {
				System.out.println("File input:" + inpFile);
				try {
					inpFileBody = new File(inpFile);
					if (!inpFileBody.exists() || !inpFileBody.isFile()) {
						sr.setCode(RETCODEERRORINPUTFILE);
						sr.setText("Input file not exists");
						return setResponse(input, sr);
					}
					else {
						byte[] encoded = Files.readAllBytes(Paths.get(inpFile));
						// The whole file is decoded as UTF-8 and used as the command JSON.
						query = new String(encoded, StandardCharsets.UTF_8);
					}
				}
				catch(Exception e) {
					sr.setCode(RETCODEERRORINPUTFILE);
					sr.setText(e);
					StringWriter sw = new StringWriter();
				    PrintWriter pw = new PrintWriter(sw);
				    e.printStackTrace(pw);
				    sr.setStackTrace(sw.toString());
					return setResponse(input, sr);
				}
			}
		}
		
		try {
			switch (ope) {
				case CONNECT :
					sr = connect() ;
					break ;
				case DISCONNECT :
					sr = disconnect() ;
					break ;
				case EXECCOMMAND :
					// A query that is empty after both sources returns code 110 without
					// connecting.
					if (query != null && query.trim().length() > 0) {
						boolean autoConnect = true;
						String autoConn = input.getData(AUTOCONNECT);
						if(autoConn != null && autoConn.trim().length()>0) {
							// Boolean(String) is true only for "true" in any case, so a value like
							// "yes" turns autoconnect off; absent or blank keeps it on.
							autoConnect = new Boolean(autoConn);
						}
						sr = execCommand(query, autoConnect) ;
					}
					else {
						sr.setCode(RETCODEERROREMPTYQUERYSTRING);
						sr.setText("Empty query");
						return setResponse(input, sr);
					}
					break ;
				default :
					sr.setCode(RETCODEERRORUNKNOWNOPERATION);
					sr.setText("Unknow Operation");
					break ;
			}
		}
		catch(Exception e) {
			// If the operation threw before a response with a code was assigned, the exception is
			// reported as code 100 with its stack trace.
			if(sr.getCode()==null) {
				sr.setCode(RETCODEERRORNODATABASE);
				sr.setText(e);
				StringWriter sw = new StringWriter();
			    PrintWriter pw = new PrintWriter(sw);
			    e.printStackTrace(pw);
			    sr.setStackTrace(sw.toString());
			}
		}

		return setResponse(input, sr);
	}
	/**
	* Connection check; always returns false.
	*/
	@Override
	public boolean ping() {
		return false;
	}
	/**
	* Method to unplug; always returns false.
	*/
	@Override
	public boolean unplug() {
		return false;
	}
	/**
	* Method to get the SezInterface.
	*/
	@Override
	public SezInterface getSez() {
		return mySez;
	}
	/**
	* Method to return a sez response
	*/
	private SPIWsCConnectorResponse setResponse(SPIWsCConnectorInput tabInput, TelbetixResponse sr) {

		SPIWsCConnectorResponse resp = new SPIWsCConnectorResponse();
		HashMap<String, String> tab1Out = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> vGrid = new ArrayList<HashMap<String, String>>();

		tab1Out.put(RESPONSECODE, sr.getCode()) ;
		System.out.println("ResponseCode: "+sr.getCode());
		
		// A null code, as left by the String overload, is not "0" and so gives *ERROR.
		tab1Out.put(STATUS, ((RETCODEOK.equalsIgnoreCase(sr.getCode()))?"*OK":"*ERROR")) ;
		tab1Out.put(RESPONSERAWTEXT, sr.getText()) ;
		tab1Out.put(ERRORSTACKTRACE, sr.getStackTrace()) ;
		System.out.println("ErrorStackTrace: "+sr.getStackTrace());

		vGrid.add(tab1Out);
		resp.setDataTable(vGrid);
		
		// Write the response text to the output file, if requested
		if(outMsg != null && outMsg.trim().length() > 0) {
			try {
	            FileOutputStream fos = new FileOutputStream(new File(outMsg));
	            try {
	                // getBytes uses the platform default charset, unlike the UTF-8 read of the
	                // input file; a write failure is only printed, and the table is still
	                // returned.
	                fos.write(sr.getText().getBytes());
	            } finally {
	                fos.close();
	            }
	        } catch(Exception e) {
	            e.printStackTrace();
	        }
		}

		return resp;
	}
	/**
	* Method to return a sez response with a free text
	*/
	private SPIWsCConnectorResponse setResponse(SPIWsCConnectorInput tabInput, String freeText) {
		// No code is set, so the resulting row reports Status *ERROR.
		TelbetixResponse sr = new TelbetixResponse();
		sr.setText(freeText);
		return setResponse(tabInput, sr);
	}
	/**
	* Method to create a new connection to DB
	*/
	private TelbetixResponse connect() {
		TelbetixResponse sr = new TelbetixResponse();
		sr.setCode(RETCODEOK);
		
		String url = "" ;
		if (user != null && user.trim().length() > 0 && password != null && password.trim().length() > 0)
			url = "mongodb://" + URLEncoder.encode(user, StandardCharsets.UTF_8) + ":" + URLEncoder.encode(password, StandardCharsets.UTF_8) + "@" + hostname + ":" + port;
		else
			url = "mongodb://" + hostname + ":" + port;

		System.out.println("Prima esecuzione connessione: " + dateFormat.format(new Date()));
		// Closing the previous client first stops repeated CONNECT or auto-connected commands from
		// leaving clients open.
		if (mongoClient != null)
			mongoClient.close();
		mongoClient = new MongoClient(new MongoClientURI(url));
		System.out.println("Dopo esecuzione connessione: " + dateFormat.format(new Date()));
		
		try
		{
			// Listing databases makes a server round trip, so an unreachable host surfaces here as
			// MongoTimeoutException and becomes code 90; the loop only prints the names.
			MongoIterable<String> vDBList = mongoClient.listDatabaseNames();
			Iterator<String> iterator = vDBList.iterator();
			while(iterator.hasNext()) {
				String   vDBName = iterator.next() ; 
				System.out.println("////////////DB///////////////");
				System.out.println(vDBName);
				MongoDatabase     vDB = mongoClient.getDatabase(vDBName);
			}
			
			// After init the name is never blank, so db is set here whenever the listing succeeds.
			if(this.database!=null && this.database.trim().length() > 0 ) {
				db = mongoClient.getDatabase(this.database);
				System.out.println("Connect to db " + this.database);
			}
		}
		catch(MongoTimeoutException e) {
			mongoClient.close();
			sr.setCode(RETCODEERRORCONNECTIONTIMEOUT);
			sr.setText(e);
			StringWriter sw = new StringWriter();
		    PrintWriter pw = new PrintWriter(sw);
		    e.printStackTrace(pw);
		    sr.setStackTrace(sw.toString());
			return sr;
		}
		return sr ;
	}
	
	/**
	* Method to execute a command
	*/
	private TelbetixResponse execCommand(String query, boolean autoConnect) {
		TelbetixResponse sr = new TelbetixResponse();
		sr.setCode(RETCODEOK);

		if(autoConnect) {
			sr = connect();
			// Any non-zero code from connect, such as 90, is returned without running the command.
			if (sr.getCode().compareTo(RETCODEOK) != 0) {
				return sr;
			}
		}
		
		// With autoconnect off, this depends on an earlier CONNECT having set db; otherwise code
		// 100 is returned.
		if(db != null && db.getName() != null && !db.getName().isEmpty()) {
			try {
				// The JSON text is parsed and copied into a BasicDBObject that runCommand sends as
				// one command document; a parse error falls into the catch below.
				DBObject dbo = (DBObject)JSON.parse(query);
				BasicDBObject bo = new BasicDBObject();
				bo.putAll(dbo);
				Date before = new Date();
				BasicDBObject result = db.runCommand(bo, BasicDBObject.class);
				Date post = new Date();
				// When ok is not 1.0, the response keeps code 0 and no text.
				if(((Double) result.get("ok")).doubleValue()==1.0) {
					BasicDBObject cursor = (BasicDBObject) result.get("cursor");
					// A find or aggregate reply carries its documents in cursor.firstBatch; only
					// that batch becomes the text, and the loop just counts it for the log, so
					// three documents print a total of 3.
					if(cursor!= null && !cursor.isEmpty()) {
						BasicDBList resultList = (BasicDBList) cursor.get("firstBatch");
						sr.setText(resultList.toString());
						int cont = 0;
						if(!resultList.isEmpty()) {
							Iterator<Object> vKeyIter = resultList.iterator();
							while(vKeyIter.hasNext()) {
								BasicDBObject vKey = (BasicDBObject)vKeyIter.next() ;
								cont++;
							}
						}	
						System.out.println("Prima esecuzione query: " + dateFormat.format(before));
						System.out.println("Query: " + query);
						System.out.println("Dopo esecuzione query: " + dateFormat.format(post));
						System.out.println("Numero totale elementi: " + cont);
					}
					else{
						// Write commands reply with n and optional writeErrors: inserting
						// PerformanceTest's three documents gives "Numero records risultanti: 3",
						// and any write errors replace that text.
						Integer n = result.getInt("n", 0);
						BasicDBList errors = (BasicDBList) result.get("writeErrors");
						if(errors != null && !errors.isEmpty()) {
							sr.setText(errors.toString());
						}
						else {
							sr.setText("Numero records risultanti: " + n);
						}
					}
				}
			}
			catch(Exception e) {
				// Any failure here, including JSON parsing, is reported as code 90.
				sr.setCode(RETCODEERRORCONNECTIONTIMEOUT);
				sr.setText(e);
				StringWriter sw = new StringWriter();
			    PrintWriter pw = new PrintWriter(sw);
			    e.printStackTrace(pw);
			    sr.setStackTrace(sw.toString());
				return sr;
			}
			finally {
				// With autoconnect on, each command opens and closes its own client, also when it
				// fails.
				if(autoConnect) {
					disconnect();
				}
			}
			return sr ;
		}
		else {
			sr.setCode(RETCODEERRORNODATABASE);
			sr.setText("No database connection " + this.database);
			return sr;
		}
	}
	
	/**
	* Method to disconect to DB
	*/
	private TelbetixResponse disconnect() {
		TelbetixResponse sr = new TelbetixResponse();
		sr.setCode(RETCODEOK);
		// Only the client is closed; connect builds a new one on the next CONNECT or
		// auto-connected command.
		mongoClient.close();
		return sr ;
	}

	// Enumeration
	enum Operazione {
		CONNECT, 
		DISCONNECT, 
		EXECCOMMAND,
		;
	}

}
