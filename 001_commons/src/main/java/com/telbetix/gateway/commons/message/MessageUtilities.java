/*
 * Builds reply messages aimed at the sender of a message that could not be handled, and tells
 * event and notice messages apart by payload type. Both builders produce a REF message routed to
 * the original sender's ".in" key, timestamped now, with a fixed TTL of 30000. The original
 * message travels serialized as JSON in a MSG payload, and its correlation id is carried over when
 * set. The caller names the sender and text in buildErrorMessage, while the undeliverable variant
 * fixes both.
 */
package com.telbetix.gateway.commons.message;

import com.google.gson.Gson;
import com.telbetix.gateway.models.message.GtwMessage;
import com.telbetix.gateway.models.message.MessageType;
import com.telbetix.gateway.models.message.PayloadObject;
import com.telbetix.gateway.models.message.PayloadType;

public class MessageUtilities {

	public static GtwMessage buildErrorMessage(String from, String message, GtwMessage originalMessage) {
		Gson gson = new Gson();
		String undeliveredAsJson = gson.toJson(originalMessage);
		GtwMessage errorMessage = new GtwMessage();
		errorMessage.setMessageType(MessageType.REF);
		// Example: a message from "billing" produces a reply with routing key "billing.in".
		errorMessage.setRoutingKey(originalMessage.getFrom() + ".in");
		errorMessage.setFrom(from);
		errorMessage.setMessage(message);
		errorMessage.setTimestamp(System.currentTimeMillis());
		errorMessage.setTTL(30000L);
		PayloadObject payload = new PayloadObject();
		payload.setType(PayloadType.MSG);
		payload.setValue(undeliveredAsJson);
		errorMessage.setPayload(payload);
		// Without a correlation id, the field keeps whatever default GtwMessage gives it.
		if(originalMessage.getCorrelationId() != null) {
			errorMessage.setCorrelationId(originalMessage.getCorrelationId());
		}
		return errorMessage;

	}

	public static GtwMessage buildUndeliverableErrorMessage(GtwMessage undeliveredMessage) {
		Gson gson = new Gson();
		String undeliveredAsJson = gson.toJson(undeliveredMessage);
		GtwMessage errorMessage = new GtwMessage();
		errorMessage.setMessageType(MessageType.REF);
		errorMessage.setRoutingKey(undeliveredMessage.getFrom() + ".in");
		// The sender is always "HUB", and the text names the routing key that could not be
		// reached.
		errorMessage.setFrom("HUB");
		errorMessage.setMessage("Cannot deliver request to " + undeliveredMessage.getRoutingKey());
		errorMessage.setTimestamp(System.currentTimeMillis());
		errorMessage.setTTL(30000L);
		PayloadObject payload = new PayloadObject();
		payload.setType(PayloadType.MSG);
		payload.setValue(undeliveredAsJson);
		errorMessage.setPayload(payload);
		if(undeliveredMessage.getCorrelationId() != null) {
			errorMessage.setCorrelationId(undeliveredMessage.getCorrelationId());
		}
		return errorMessage;
	}

	/**
	 * Returns true only for EVT or NOT payloads. The payload and its type must be non-null, or the
	 * call throws a NullPointerException.
	 */
	public static boolean isEventOrNoticeMessage(GtwMessage message) {
		if (message.getPayload().getType().equals(PayloadType.EVT) || 
				message.getPayload().getType().equals(PayloadType.NOT)) {
			return true;
		}

		return false;
	}

}
