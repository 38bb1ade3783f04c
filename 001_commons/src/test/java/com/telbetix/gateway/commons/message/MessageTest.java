/*
 * Tests MessageUtilities and HttpGatewayDispatcher. Both kinds of error reply go back to the
 * sender's "<from>.in" key with the type REF. They keep the correlation id and payload type and
 * carry the original message as JSON. Only the from and text differ: the caller's name and text,
 * or "HUB" and "Cannot deliver request to <routingKey>". The dispatcher test runs against TestHub
 * and checks each call's endpoint. A 500 status turns the results false. An unreachable hub makes
 * sendMessage throw IOException and getMicroserviceDefinition return null.
 */
package com.telbetix.gateway.commons.message;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import com.telbetix.gateway.commons.TestHub;
import com.telbetix.gateway.models.message.*;
import com.telbetix.gateway.models.microservice.GtwMicroserviceDef;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class MessageTest {

	/**
	 * A message from "SRC" to "DST.in" with correlation id "c-1".
	 */
	private static GtwMessage message(PayloadType type) {
		GtwMessage m = new GtwMessage();
		m.setFrom("SRC");
		m.setRoutingKey("DST.in");
		m.setCorrelationId("c-1");
		m.setPayload(new PayloadObject());
		m.getPayload().setType(type);
		return m;
	}

	@Test
	void errorMessagesGoBackToTheSender() {
		GtwMessage error = MessageUtilities.buildErrorMessage("ME", "failed", message(PayloadType.MSG));
		GtwMessage undeliverable = MessageUtilities.buildUndeliverableErrorMessage(message(PayloadType.MSG));
		for (GtwMessage m : new GtwMessage[] { error, undeliverable }) {
			assertEquals(MessageType.REF, m.getMessageType());
			// Worked example: sender "SRC" gives the reply routing key "SRC.in".
			assertEquals("SRC.in c-1 MSG", m.getRoutingKey() + " " + m.getCorrelationId() + " " + m.getPayload().getType());
			// The payload is the original message as JSON, so it still holds the original routing
			// key.
			assertTrue(m.getPayload().getValue().contains("\"routingKey\":\"DST.in\""));
		}
		assertEquals("ME failed", error.getFrom() + " " + error.getMessage());
		assertEquals("HUB Cannot deliver request to DST.in", undeliverable.getFrom() + " " + undeliverable.getMessage());
		assertTrue(MessageUtilities.isEventOrNoticeMessage(message(PayloadType.EVT)));
		assertTrue(MessageUtilities.isEventOrNoticeMessage(message(PayloadType.NOT)));
		assertFalse(MessageUtilities.isEventOrNoticeMessage(message(PayloadType.MSG)));
	}

	@Test
	void dispatcherPostsToTheHubAndReadsDefinitionsBack() throws Exception {
		try (TestHub hub = new TestHub()) {
			GtwMicroserviceDef def = TestHub.def("ABC", hub.url());
			def.setBindingKeys(List.of("ABC.in"));
			HttpGatewayDispatcher dispatcher = TestHub.dispatcher(null, def);
			assertTrue(dispatcher.registerMicroservice(def));
			assertTrue(dispatcher.sendMessage(new GtwMessage()));
			assertTrue(dispatcher.unregisterMicroservice(def));
			// Set only now, so the three earlier calls got bodyless answers and only getConfig
			// receives this JSON.
			hub.answer = new Gson().toJson(def);
			assertEquals(List.of("ABC.in"), dispatcher.getMicroserviceDefinition("ABC").getBindingKeys());
			assertTrue(hub.calls.get(0).matches("/api/services/registerservice \\{.*\"uuid\":\"ABC\".*"));
			assertTrue(hub.calls.get(1).startsWith("/api/services/sendmessage {"));
			assertTrue(hub.calls.get(2).startsWith("/api/services/unregisterservice {"));
			// getConfig carries the uuid in the path and sends no body, hence the trailing space.
			assertEquals("/api/services/getConfig/ABC ", hub.calls.get(3));

			// From here on every request gets a 500, and each boolean call answers false instead
			// of throwing.
			hub.status = 500;
			assertFalse(dispatcher.registerMicroservice(def));
			assertFalse(dispatcher.unregisterMicroservice(def));
			assertFalse(dispatcher.sendMessage(new GtwMessage()));
		}
		// Nothing is expected to listen on loopback port 1, so the connection is refused.
		HttpGatewayDispatcher noHub = TestHub.dispatcher(null, TestHub.def("ABC", "http://127.0.0.1:1"));
		assertThrows(IOException.class, () -> noHub.sendMessage(new GtwMessage()));
		assertNull(noHub.getMicroserviceDefinition("ABC"));
	}
}
