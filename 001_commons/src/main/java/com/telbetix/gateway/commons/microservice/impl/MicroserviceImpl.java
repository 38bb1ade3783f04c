/*
 * Builds the microservice's GtwMicroserviceDef from one config source: its uuid, its url, and a
 * copy of every property as otherValues. init then keeps that definition, marks the service active
 * and hands the service itself to a RegistrationThreadImpl, which works over the shared
 * HttpGatewayDispatcher. Through isActive and getMicroserviceDefinition, that thread and the
 * dispatcher read the state this class holds. stop undoes init in reverse: it clears the flag,
 * stops the thread and unregisters the stored definition. Subclasses can override init and keep it
 * from storing a definition, as MicroserviceTest shows for a failed postDispatcherInit.
 */
package com.telbetix.gateway.commons.microservice.impl;

import com.telbetix.gateway.commons.message.HttpGatewayDispatcher;
import com.telbetix.gateway.models.microservice.GtwMicroserviceDef;
import com.telbetix.gateway.models.microservice.GtwMicroserviceInterface;
import com.telbetix.gateway.models.registration.RegistrationThread;

import java.io.IOException;
import java.util.HashMap;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.context.BeforeDestroyed;
import javax.enterprise.context.Initialized;
import javax.enterprise.event.Observes;
import javax.inject.Inject;

import org.eclipse.microprofile.config.Config;
import org.eclipse.microprofile.config.inject.ConfigProperty;
import org.eclipse.microprofile.config.spi.ConfigSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The start of a microservice: when the application starts it reads its configuration, registers
 * it with the hub and keeps the microservice registered until the application stops.
 */
public abstract class MicroserviceImpl implements GtwMicroserviceInterface {

	/**
	 * getClass() is the concrete subclass, so log lines carry that name (ExampleMicroservice, for
	 * instance) rather than MicroserviceImpl.
	 */
	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Stays null until init runs; stop sends it to the hub to unregister.
	 */
	private GtwMicroserviceDef microserviceDefinition;
	/**
	 * Non-null only after init; stop relies on this to tell whether anything was started.
	 */
	private RegistrationThread registrationThread;
	/**
	 * Read through isActive; true from init until stop.
	 */
	private boolean active;

	@Inject
	HttpGatewayDispatcher dispatcher;

	@Inject
	CheckFileProperties checkFileProperties;

	@Inject
	Config config;

	/**
	 * Names the configuration to load. MicroProfile Config fails the deployment if this property
	 * has no value and no default.
	 */
	@Inject
	@ConfigProperty(name = "CONFIG_NAME")
	String configName;

	/**
	 * CDI calls this once the application scope is initialized, which happens when the application
	 * starts.
	 */
	public void start(@Observes @Initialized(ApplicationScoped.class) Object event) {
		ConfigSource configSource = checkFileProperties.getConfig(config, configName, true, true);
		GtwMicroserviceDef gtwMicroserviceDef = new GtwMicroserviceDef();
		// ConfigSource.getValue returns null for a missing key, so the uuid or url can be null
		// here.
		gtwMicroserviceDef.setUuid(configSource.getValue("gtwMicroservice.uuid"));
		gtwMicroserviceDef.setUrl(configSource.getValue("gtwMicroservice.url"));
		// new HashMap copies the properties, so later puts into otherValues (such as a hub URL)
		// leave the source's map unchanged.
		gtwMicroserviceDef.setOtherValues(new HashMap<>(configSource.getProperties()));
		init(gtwMicroserviceDef);
	}

	/**
	 * Keeps the definition and starts its registration with the hub.
	 */
	public boolean init(GtwMicroserviceDef gtwMicroserviceDef) {
		microserviceDefinition = gtwMicroserviceDef;
		// Set before the thread is started, so isActive is already true when registration begins.
		active = true;
		registrationThread = new RegistrationThreadImpl(dispatcher, getLogger());
		registrationThread.setMicroservice(this);
		registrationThread.startRegistrationThread();
		return true;
	}

	/**
	 * CDI calls this just before the application scope is destroyed. An IOException from
	 * unregistering propagates out of it.
	 */
	public void stop(@Observes @BeforeDestroyed(ApplicationScoped.class) Object event) throws IOException {
		// Skips shutdown when init never ran, for example when a subclass refused the definition.
		if (registrationThread != null) {
			// The flag is cleared first, so isActive already answers false while the thread is
			// being stopped.
			active = false;
			registrationThread.stopRegistrationThread();
			dispatcher.unregisterMicroservice(microserviceDefinition);
		}
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public GtwMicroserviceDef getMicroserviceDefinition() {
		return microserviceDefinition;
	}

	public Logger getLogger() {
		return logger;
	}
}
