package com.telbetix.gateway.example;

import com.telbetix.gateway.commons.microservice.impl.EventDispatcherMicroserviceImpl;
import com.telbetix.gateway.models.microservice.GtwMicroserviceDef;

import javax.enterprise.context.ApplicationScoped;

/**
 * Example microservice: the commons start it, register it with the hub as its event microservice
 * and serve its OpenAPI document.
 */
@ApplicationScoped
public class ExampleMicroservice extends EventDispatcherMicroserviceImpl {

	@Override
	public boolean postDispatcherInit(GtwMicroserviceDef gtwMicroserviceDef) {
		getLogger().info("Ready: " + gtwMicroserviceDef.getUuid() + " " + gtwMicroserviceDef.getBindingKeys());
		return true;
	}
}
