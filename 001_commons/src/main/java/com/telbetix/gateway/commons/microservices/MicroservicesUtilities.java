package com.telbetix.gateway.commons.microservices;

import com.google.gson.Gson;
import com.telbetix.gateway.models.microservice.GtwMicroserviceDef;

public class MicroservicesUtilities {

	/**
	 * A deep copy: changing the clone's values, keys or lists leaves the original as it was.
	 */
	public static GtwMicroserviceDef cloneMicroserviceDef(GtwMicroserviceDef microserviceDef) {
		Gson gson = new Gson();
		return gson.fromJson(gson.toJson(microserviceDef), GtwMicroserviceDef.class);
	}
}
