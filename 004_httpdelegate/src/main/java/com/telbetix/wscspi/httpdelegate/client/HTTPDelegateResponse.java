/*
 * Holds the outcome of a delegated HTTP call: the status code, the body as an array of text parts
 * and a hex rendering of the raw bytes, starting at 0 and null until set.
 */
package com.telbetix.wscspi.httpdelegate.client;

public class HTTPDelegateResponse {

	int iStatusCode = 0;
	String[] iResponsePartArr = null;
	String iHexResponse = null;
	
	public int getStatusCode() {
		return iStatusCode;
	}
	public void setStatusCode(int iStatusCode) {
		this.iStatusCode = iStatusCode;
	}
	public String[] getResponsePartArr() {
		return iResponsePartArr;
	}
	public void setResponsePartArr(String[] iResponsePartArr) {
		this.iResponsePartArr = iResponsePartArr;
	}
	public String getHexResponse() {
		return iHexResponse;
	}
	public void setHexResponse(String iHexResponse) {
		this.iHexResponse = iHexResponse;
	}
			
}
