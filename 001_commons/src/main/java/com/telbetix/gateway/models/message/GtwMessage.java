/*
 * Bean for one hub message. It records the sender, a routing key that picks the receivers, a typed
 * payload and a correlation id. As MessageTest shows, error replies copy the correlation id,
 * address "<from>.in" and keep the original message as JSON in their payload.
 */
package com.telbetix.gateway.models.message;

/**
 * A message routed by the hub.
 */
public class GtwMessage {

	/**
	 * REF is the only value; MessageUtilities sets it on both kinds of error reply.
	 */
	private MessageType messageType;
	/**
	 * In the tests this has the form "<uuid>.in", e.g. "DST.in".
	 */
	private String routingKey;
	private String from;
	private String message;
	/**
	 * Boxed, so it stays null until set.
	 */
	private Long timestamp;
	private Long ttl;
	private PayloadObject payload;
	private String correlationId;

	public MessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}

	public String getRoutingKey() {
		return routingKey;
	}

	public void setRoutingKey(String routingKey) {
		this.routingKey = routingKey;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Gson works on fields, so the JSON key is "ttl" and not a name derived from this getter.
	 */
	public Long getTTL() {
		return ttl;
	}

	public void setTTL(Long ttl) {
		this.ttl = ttl;
	}

	public PayloadObject getPayload() {
		return payload;
	}

	public void setPayload(PayloadObject payload) {
		this.payload = payload;
	}

	public String getCorrelationId() {
		return correlationId;
	}

	public void setCorrelationId(String correlationId) {
		this.correlationId = correlationId;
	}
}
