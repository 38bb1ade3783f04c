/*
 * Serves as a connector plugin whose invoke answers every call with the same fixed result,
 * ignoring the method name and input. invoke fills a TelbetixResponse with code "200" and hands it
 * to setResponse, which wraps it in a one-row table. init always succeeds, while unplug and ping
 * report false.
 */
package com.telbetix.wscspi.amazonspapi;

import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorConf;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorInput;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorResponse;
import Telbetix.smeui.wscspi.interaction.SPIWsCConnectorAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class AmazonSPAPIPlugin extends SPIWsCConnectorAdapter {

	/**
	 * These four keys name the columns of the single row that setResponse returns.
	 */
	public final static String RESPONSECODE = "ResponseCode";
	public final static String STATUS = "Status";
	public final static String RESPONSERAWTEXT = "ResponseRawText";
	public final static String ERRORSTACKTRACE = "ErrorStackTrace";
	


	@Override
	public boolean init(SezInterface aSez, SPIWsCConnectorConf aConfiguration) {
		return true;
	}

	/**
	 * Every call yields code "200", whatever aMetodo or aDataTable hold.
	 */
	@Override
	public SPIWsCConnectorResponse invoke(String aMetodo, SPIWsCConnectorInput aDataTable) {
		
		TelbetixResponse sr = new TelbetixResponse();

		sr.setCode("200");
		sr.setText(sr.getText());
		
		return setResponse(null, sr);
	}



	@Override
	public boolean unplug() {
		return false;
	}

	/**
	 * Reports false on every call, as unplug does.
	 */
	@Override
	public boolean ping() {
		return false;
	}
	
	

	/**
	 * Builds a grid holding one map that carries sr's code, text and stack trace, and prints the
	 * code and stack trace to standard output.
	 */
	private SPIWsCConnectorResponse setResponse(SPIWsCConnectorInput tabInput, TelbetixResponse sr) {
		SPIWsCConnectorResponse resp = new SPIWsCConnectorResponse();
		HashMap<String, String> tab1Out = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> vGrid = new ArrayList<HashMap<String, String>>();

		tab1Out.put(RESPONSECODE, sr.getCode());
		System.out.println("ResponseCode: "+sr.getCode());
		// The status is "*OK" whatever code sr holds.
		tab1Out.put(STATUS, "*OK" );
		tab1Out.put(RESPONSERAWTEXT, sr.getText());
		tab1Out.put(ERRORSTACKTRACE,sr.getStackTrace());
		System.out.println("ErrorStackTrace: "+sr.getStackTrace());
		vGrid.add(tab1Out);
		resp.setDataTable(vGrid);
		return resp; 
	}

}
