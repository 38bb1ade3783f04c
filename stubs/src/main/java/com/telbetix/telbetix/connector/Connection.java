/*
 * Stand-in for the backend connection (the application server is not rebuilt here): it answers
 * every prepared FUN with the XML text the caller gave it.
 */
package com.telbetix.telbetix.connector;

import com.telbetix.telbetix.connector.fun.FUN;

public class Connection {

	private final String xml;

	public Connection(String xml) {
		this.xml = xml;
	}

	public PreparedStatement prepareStatement(FUN fun) {
		return new PreparedStatement(fun, xml);
	}
}
