/*
 * Gives the token service a fixed list of five configuration keys, two header names followed by
 * data and response options, while getValue returns null for every key.
 */
package com.telbetix.wscspi.httpdelegate;

import Telbetix.smeui.wscspi.datastructure.interfaces.SezConfInterface;

import java.util.ArrayList;

/**
 * Static configuration for IX token retrieval
 * 
 *
 */
class IXAbletechTokenSezConf implements SezConfInterface{

	final IXAbletechTokenSez outer;
	
	IXAbletechTokenSezConf (IXAbletechTokenSez aOuter){
		outer=aOuter;
	}
	
	@Override
	public String getValue(String aKey) {
		return null;
	}

	@Override
	public ArrayList<String> getKeys() {
		ArrayList<String> vRet = new ArrayList<String>();
		vRet.add("Content-Type");
		vRet.add("Accept");
		vRet.add("Data");
		vRet.add("ResponseFilePath");
		vRet.add("ResponseDebug");
		return vRet;
	}

}
