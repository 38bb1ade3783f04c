/*
 * Resolves the application's GtwMicroserviceInterface bean through CDI only when it is asked for.
 */
package com.telbetix.gateway.commons.utilities;

import com.telbetix.gateway.models.microservice.GtwMicroserviceInterface;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

@ApplicationScoped
public class Utilities {

	@Inject
	Instance<GtwMicroserviceInterface> services;

	/**
	 * The application's microservice bean.
	 */
	public GtwMicroserviceInterface selectService() {
		// Instance.get fails when no bean, or more than one, matches.
		return services.get();
	}
}
