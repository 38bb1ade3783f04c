/*
 * What registration and the dispatcher read from a microservice: its active flag and its
 * definition.
 */
package com.telbetix.gateway.models.microservice;

public interface GtwMicroserviceInterface {

	boolean isActive();

	GtwMicroserviceDef getMicroserviceDefinition();
}
