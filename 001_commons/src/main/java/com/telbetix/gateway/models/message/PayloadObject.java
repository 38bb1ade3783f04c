/*
 * Payload of a message: its PayloadType and text content, e.g. the original message serialized to
 * JSON in error replies.
 */
package com.telbetix.gateway.models.message;

public class PayloadObject {

	private PayloadType type;
	private String value;

	public PayloadType getType() {
		return type;
	}

	public void setType(PayloadType type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
