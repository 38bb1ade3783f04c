package com.telbetix.gateway.models.registration;

import com.telbetix.gateway.models.microservice.GtwMicroserviceInterface;

/**
 * Keeps a microservice registered with the hub.
 */
public interface RegistrationThread {

	void setTimeout(long timeout);

	void setMicroservice(GtwMicroserviceInterface microservice);

	void startRegistrationThread();

	void stopRegistrationThread();
}
