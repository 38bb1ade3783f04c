package com.telbetix.gateway.commons.microservice.impl;

import com.telbetix.gateway.commons.microservices.MicroservicesUtilities;
import com.telbetix.gateway.models.microservice.GtwMicroserviceDef;

import java.util.LinkedList;

/**
 * Initializes a separate event microservice derived from the gtw definition, then hands it to the
 * parent init.
 */
public abstract class EventDispatcherMicroserviceImpl extends MicroserviceImpl {

	/**
	 * This version of the init builds an event microservice definition (derived from the gtw one for initialization in the dispatcher).
	 * If the configuration of the gtw microservice has {@code gtwMicroservice.dispatcher.primary} = 1 then the event
	 * consumer flag is set to true.
	 * The init delegates its work to {@code postDispatcherInit} and to the parent {@code init}.
	 */
	@Override
	public boolean init(GtwMicroserviceDef gtwMicroserviceDef) {
		boolean result = false;
		/**
		 * The event microservice must be a different entity with a different uuid, anyway at this stage the uuid that we have is the microservice's uuid so we need
		 * to append the appropriate suffix
		 */
		GtwMicroserviceDef eventMicroserviceDef = MicroservicesUtilities.cloneMicroserviceDef(gtwMicroserviceDef);
		// For example, uuid "ABC" becomes "ABC_EVT", and its own binding key becomes "ABC_EVT.in".
		eventMicroserviceDef.setUuid(gtwMicroserviceDef.getUuid() + "_EVT");
		
		getLogger().info("Init " + eventMicroserviceDef.getUuid());

		/**
		 * we should create the biding keys using the keys specified for the gtw microservice definition
		 * plus the specific key for the references
		 */
		LinkedList<String> bindingKeys = new LinkedList<String>();

		// Add all keys we retrieve in the bindingKey array
		gtwMicroserviceDef.getOtherValues().entrySet().stream().filter(x -> x.getKey().contains("gtwMicroservice.evtbindingKey") && x.getValue() != null && !x.getValue().isEmpty()).forEach(x -> bindingKeys.add(x.getValue()));

		// If no keys are present in the configuration use the default binding key
		// #.a37
		if (bindingKeys.size() == 0) {
			// Any key containing gtwMicroservice.evtbindingKey counts, and blank values are
			// skipped. The own ".in" key below is added in every case.
			bindingKeys.add("#.a37");
		}

		// Add a binding key that refers to this event microservice uuid
		bindingKeys.add(eventMicroserviceDef.getUuid() + ".in");
		bindingKeys.forEach(x -> getLogger().info("  " + eventMicroserviceDef.getUuid() + " -> EVT: " + x));

		// Set thoses keys as attribute for the microservice definition
		eventMicroserviceDef.setBindingKeys(bindingKeys);

		// Set the consumerEvent flag
		if ("1".equals(gtwMicroserviceDef.getOtherValues().get("gtwMicroservice.dispatcher.primary"))) {
			// Only the exact string "1" makes this a consumer; a missing or any other value
			// disables it.
			eventMicroserviceDef.setA37EventConsumer(true);
		}
		else {
			eventMicroserviceDef.setA37EventConsumer(false);
		}
		
		// here all the job que eventually have to be done (postDispatcherInit)
		result = postDispatcherInit(eventMicroserviceDef);

		// The parent init runs only when postDispatcherInit succeeds; otherwise false is returned.
		if (result) {
			// At this point we are ready to pass the eventMicroserviceDef to father classes that have to do the job
			result = super.init(eventMicroserviceDef);
		}

		return result;
	}

	/**
	 * Receives the event definition with the "_EVT" uuid and its binding keys, not the original
	 * one.
	 */
	public abstract boolean postDispatcherInit(GtwMicroserviceDef gtwMicroserviceDef);
}
