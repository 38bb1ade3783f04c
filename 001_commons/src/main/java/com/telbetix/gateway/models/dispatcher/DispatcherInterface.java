/*
 * Registration, messaging and definition lookup between a microservice and the hub. In
 * HttpGatewayDispatcher, an error HTTP status turns these booleans false.
 */
package com.telbetix.gateway.models.dispatcher;

import com.telbetix.gateway.models.message.GtwMessage;
import com.telbetix.gateway.models.microservice.GtwMicroserviceDef;

import java.io.IOException;

/**
 * Carries registrations and messages between a microservice and the hub.
 */
public interface DispatcherInterface {

	boolean registerMicroservice(GtwMicroserviceDef microservice);

	boolean unregisterMicroservice(GtwMicroserviceDef microservice) throws IOException;

	boolean sendMessage(GtwMessage message) throws IOException;

	GtwMicroserviceDef getMicroserviceDefinition(String uuid);
}
