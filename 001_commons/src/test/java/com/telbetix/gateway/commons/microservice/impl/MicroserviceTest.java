/*
 * Service is the smallest event microservice: postDispatcherInit records the definition it gets
 * and returns the accept flag. The first test runs RegistrationThreadImpl against TestHub for a
 * 200 and a 503 answer. Only the 200 marks the definition ready, and stopping ends the thread
 * either way. The second test shows init deriving the "<uuid>_EVT" identity and its binding keys,
 * registering with the hub and unregistering on stop. The third shows the default binding key and
 * the effect of a refused definition.
 */
package com.telbetix.gateway.commons.microservice.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.telbetix.gateway.commons.TestHub;
import com.telbetix.gateway.models.microservice.GtwMicroserviceDef;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class MicroserviceTest {

	/**
	 * A subclass of the class under test; accept is false unless set.
	 */
	static class Service extends EventDispatcherMicroserviceImpl {
		boolean accept;
		GtwMicroserviceDef received;

		public boolean postDispatcherInit(GtwMicroserviceDef gtwMicroserviceDef) {
			received = gtwMicroserviceDef;
			return accept;
		}
	}

	@Test
	void registrationReadyAfterA200NotAfterAFailureAndStops() throws Exception {
		try (TestHub hub = new TestHub()) {
			GtwMicroserviceDef def = TestHub.def("ABC", hub.url());
			for (int status : new int[] { 200, 503 }) {
				hub.status = status;
				RegistrationThreadImpl registration = new RegistrationThreadImpl(TestHub.dispatcher(null, def), LoggerFactory.getLogger("test"));
				// The proxy from TestHub answers isActive with true and hands out def, so the
				// thread registers def.
				registration.setMicroservice(TestHub.utilities(null, def).selectService());
				registration.startRegistrationThread();
				// Waits until ready matches the status: true after 200, false after 503.
				assertTrue(TestHub.await(() -> def.isReady() == (status == 200)));
				registration.stopRegistrationThread();
				// The thread field is private; reading it by reflection lets the test join the
				// thread and prove it ended.
				Field f = RegistrationThreadImpl.class.getDeclaredField("registrationThread");
				f.setAccessible(true);
				Thread thread = (Thread) f.get(registration);
				thread.join(5000);
				assertFalse(thread.isAlive());
			}
			// The assertion expects one registration call per run, the 503 run included.
			assertEquals(2, hub.calls.size());
		}
	}

	@Test
	void eventMicroserviceIsRegisteredUntilStopped() throws Exception {
		try (TestHub hub = new TestHub()) {
			Service service = new Service();
			service.accept = true;
			// The dispatcher selects the service itself, so it sees the definition (and hub URL)
			// that init stores; def is not needed here.
			service.dispatcher = TestHub.dispatcher(service, null);
			GtwMicroserviceDef def = TestHub.def("ABC", hub.url());
			def.getOtherValues().put("gtwMicroservice.evtbindingKey.1", "orders.#");
			// Empty binding-key values are dropped.
			def.getOtherValues().put("gtwMicroservice.evtbindingKey.2", "");
			def.getOtherValues().put("gtwMicroservice.dispatcher.primary", "1");
			assertTrue(service.init(def));
			// Worked example: uuid "ABC" becomes "ABC_EVT".
			assertEquals("ABC_EVT", service.getMicroserviceDefinition().getUuid());
			// Configured keys come first and "<uuid>.in" last: "orders.#", then "ABC_EVT.in".
			assertEquals(List.of("orders.#", "ABC_EVT.in"), service.received.getBindingKeys());
			assertTrue(service.received.isA37EventConsumer());
			// Registration runs on the registration thread, so the test polls for the hub call.
			assertTrue(TestHub.await(() -> hub.calls.size() == 1));
			assertTrue(hub.calls.get(0).contains("\"uuid\":\"ABC_EVT\""));
			// The event argument is not read, so null is enough here.
			service.stop(null);
			assertTrue(hub.calls.get(1).startsWith("/api/services/unregisterservice"));
		}
	}

	@Test
	void defaultKeyAndNoParentInitOnFailure() {
		Service service = new Service();
		GtwMicroserviceDef def = TestHub.def("XYZ", null);
		def.getOtherValues().put("gtwMicroservice.dispatcher.primary", "2");
		assertFalse(service.init(def));
		// With no evtbindingKey entries, "#.a37" is used ahead of "XYZ_EVT.in".
		assertEquals(List.of("#.a37", "XYZ_EVT.in"), service.received.getBindingKeys());
		assertFalse(service.received.isA37EventConsumer());
		// postDispatcherInit refused the definition, so none is stored and stop would do nothing.
		assertNull(service.getMicroserviceDefinition());
	}
}
