/*
 * Talks to a hub over HTTP through one shared JAX-RS client: it registers and unregisters a
 * microservice definition, posts messages, and fetches a definition by UUID. Each POST target is
 * built lazily from the hub URL plus /api/services and is reused while its URI has a host. The hub
 * URL comes from the selected service's definition, which prefers its gtwMicroservice.hub.URL
 * value over its own URL. Until a definition exists, the URL falls back to the CONFIG_NAME
 * properties file. POSTs count as successful only on HTTP 200, and every response is closed in
 * finally.
 */
package com.telbetix.gateway.commons.message;

import com.google.gson.Gson;
import com.telbetix.gateway.commons.microservice.impl.CheckFileProperties;
import com.telbetix.gateway.commons.microservice.impl.MicroserviceImpl;
import com.telbetix.gateway.commons.utilities.Utilities;
import com.telbetix.gateway.models.dispatcher.DispatcherInterface;
import com.telbetix.gateway.models.message.GtwMessage;
import com.telbetix.gateway.models.microservice.GtwMicroserviceDef;

import java.io.IOException;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.eclipse.microprofile.config.inject.ConfigProperty;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class HttpGatewayDispatcher implements DispatcherInterface {

	private static final Logger LOGGER = LoggerFactory.getLogger(MicroserviceImpl.class);

	/**
	 * Created once in the constructor and used for every target this class builds.
	 */
	private Client client;

	private WebTarget webSendMessageTarget = null;
	private WebTarget webUnregisterServiceTarget = null;
	private WebTarget webRegisterServiceTarget = null;

	/**
	 * An empty string means not yet resolved; getUrlHub fills it once a service definition exists.
	 */
	private String urlHub = "";

	private static String apiPath = "/api/services";

	@Inject
	Utilities utilities;

	@Inject
	@ConfigProperty(name = "CONFIG_NAME")
	String configName;

	@Inject
	CheckFileProperties checkFileProperties;

	HttpGatewayDispatcher() {
		this.client = ClientBuilder.newClient();
	}
	
	@Override
	public boolean registerMicroservice(GtwMicroserviceDef microservice) {		
		boolean result = false;
		try {
			// The target is rebuilt when none exists yet or when its URI has no host, for example
			// when the hub URL was still empty at the first attempt.
			if (webRegisterServiceTarget == null || webRegisterServiceTarget.getUri().getHost() == null) {
				webRegisterServiceTarget = client.target(this.getUrlHub() + apiPath + "/registerservice");
			}
		} catch (Exception e) {
			LOGGER.error("", e);
		}
		Response response = null;
		try {
			response = webRegisterServiceTarget.request(MediaType.APPLICATION_JSON).post(Entity.entity(microservice, MediaType.APPLICATION_JSON + "; charset=UTF-8")); 
			// Only 200 counts: other success codes such as 201 or 204 still return false.
			if (Status.OK.getStatusCode() == response.getStatus()) {
				result = true;
			}
		} catch (Exception e) {
			LOGGER.error("", e);
		}finally {
			if (response != null) {
				response.close();
			}
		}
		return result;
	}

	@Override
	public boolean unregisterMicroservice(GtwMicroserviceDef microservice) throws IOException {
		boolean result = false;
		try {
			if (webUnregisterServiceTarget == null || webUnregisterServiceTarget.getUri().getHost() == null) {
				webUnregisterServiceTarget = client.target(this.getUrlHub() + apiPath + "/unregisterservice");
			}
		} catch (Exception e) {
			LOGGER.error("", e);
		}
		Response response = null;
		try {
			// Entity.json sends plain application/json, without the explicit UTF-8 charset used
			// for registration.
			response = webUnregisterServiceTarget.request(MediaType.APPLICATION_JSON).post(Entity.json(microservice)); 
			if (Status.OK.getStatusCode() == response.getStatus()) {
				result = true;
			}
		} catch (Exception e) {
			LOGGER.error("", e);
		}finally {
			if (response != null) {
				response.close();
			}
		}
		return result;
	}

	@Override
	public boolean sendMessage(GtwMessage message) throws IOException {
		boolean result = false;
		try {
			if (webSendMessageTarget == null || webSendMessageTarget.getUri().getHost() == null) {
				webSendMessageTarget = client.target(this.getUrlHub() + apiPath + "/sendmessage");
			}
		} catch (Exception e) {
			LOGGER.error("", e);
		}
		Response response = null;
		try {
			response = webSendMessageTarget.request(MediaType.APPLICATION_JSON).post(Entity.json(message)); 
			if (Status.OK.getStatusCode() == response.getStatus()) {
				result = true;
			}
		} catch (Exception e) {
			// Unlike register and unregister, a transport failure here reaches the caller as an
			// IOException without its cause. A non-200 answer, by contrast, returns false.
			throw new IOException();
		}finally {
			if (response != null) {
				response.close();
			}
		}

		return result;
	}

	@Override
	public GtwMicroserviceDef getMicroserviceDefinition(String uuid) {
		// Built on every call, and kept local, because the path contains the requested uuid.
		WebTarget webMicDefinitionTarget = null;
		try {
			webMicDefinitionTarget = client.target(this.getUrlHub() + apiPath + "/getConfig/"+ uuid);
		} catch (Exception e) {
			LOGGER.error("", e);
		}
		Response response = null;
		GtwMicroserviceDef definition = null;
		try {
			// The status is not checked, so the body of any answer is parsed as a definition. Gson
			// yields null for an empty body.
			response = webMicDefinitionTarget.request().get();
			definition= new Gson().fromJson(response.readEntity(String.class), GtwMicroserviceDef.class);
		} catch (Exception e) {
			// an unreachable hub or an unreadable answer yields no definition
		}finally {
			if (response != null) {
				response.close();
			}
		}
		return definition;
	}

	/**
	 * Resolution order: the cached value, then the definition's gtwMicroservice.hub.URL entry,
	 * then the definition's own URL. While there is no definition, the value comes from the
	 * properties file.
	 */
	private String getUrlHub() { 
		if(this.urlHub.isEmpty()) {
			if(utilities.selectService().getMicroserviceDefinition() == null) {
				// This value is not cached. Each call re-reads the properties file until a
				// definition exists, and the next call after that switches to the definition's
				// values.
				return (String) checkFileProperties.getProperties(this.configName).get("gtwMicroservice.hub.URL");
			}
			if(utilities.selectService().getMicroserviceDefinition().getOtherValues().get("gtwMicroservice.hub.URL") == null) {
				this.urlHub = utilities.selectService().getMicroserviceDefinition().getUrl();
			}else {
				this.urlHub = utilities.selectService().getMicroserviceDefinition().getOtherValues().get("gtwMicroservice.hub.URL");
			}
		}
		return this.urlHub;
	}

}
