/*
 * Stand-in for the host connector framework's API (not served anywhere): the table of rows a
 * plug-in answers.
 */
package Telbetix.smeui.wscspi.datastructure.wscconnector;

import java.util.ArrayList;
import java.util.HashMap;

public class SPIWsCConnectorResponse {

	private ArrayList<HashMap<String, String>> iDataTable = new ArrayList<HashMap<String, String>>();

	public ArrayList<HashMap<String, String>> getDataTable() {
		return iDataTable;
	}

	public void setDataTable(ArrayList<HashMap<String, String>> aDataTable) {
		iDataTable = aDataTable;
	}

	public void addRow(HashMap<String, String> aRow) {
		iDataTable.add(aRow);
	}

	@Override
	public String toString() {
		return "SPIWsCConnectorResponse" + iDataTable;
	}
}
