/*
 * Stand-in for the backend connection (the application server is not rebuilt here): a FUN, the
 * backend call, kept as the text it was written in.
 */
package com.telbetix.telbetix.connector.fun;

public class FUN {

	private final String text;

	public FUN(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
