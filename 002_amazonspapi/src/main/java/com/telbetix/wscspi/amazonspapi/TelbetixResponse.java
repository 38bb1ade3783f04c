package com.telbetix.wscspi.amazonspapi;

/**
 * Outcome of one plug-in operation: a return code, a text and, after a failure, the stack trace.
 * Used by AmazonSPAPIPlugin and by MongoDBConnector.
 */
public class TelbetixResponse {

	private String code;
	private String text;
	private String stackTrace;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Keeps the exception's message as the text.
	 */
	public void setText(Exception e) {
		this.text = e.getMessage() != null ? e.getMessage() : e.toString();
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}
}
