/*
 * Stand-in for the backend connection (the application server is not rebuilt here): its unchecked
 * failure.
 */
package com.telbetix.telbetix.connector;

public class TelbeTixException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TelbeTixException(String message) {
		super(message);
	}
}
