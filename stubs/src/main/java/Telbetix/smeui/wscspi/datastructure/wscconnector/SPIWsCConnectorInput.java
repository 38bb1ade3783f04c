/*
 * Stand-in for the host connector framework's API (not served anywhere): the input of one
 * invoke, as key/value pairs.
 */
package Telbetix.smeui.wscspi.datastructure.wscconnector;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SPIWsCConnectorInput {

	private final LinkedHashMap<String, String> iData = new LinkedHashMap<String, String>();

	public void addData(String aKey, String aValue) {
		iData.put(aKey, aValue);
	}

	public String getData(String aKey) {
		return iData.get(aKey);
	}

	public ArrayList<String> getKeys() {
		return new ArrayList<String>(iData.keySet());
	}
}
