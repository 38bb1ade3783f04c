/*
 * Keeps a microservice registered with an output dispatcher from a background thread.
 * setMicroservice must run before startRegistrationThread, because both the start check and the
 * loop dereference the microservice. Each pass copies isActive into the definition, calls
 * registerMicroservice, and marks the definition ready or not. It then waits 60 s after a success
 * or 5 s after a failure, and stopRegistrationThread clears alive and wakes the wait so the loop
 * ends.
 */
package com.telbetix.gateway.commons.microservice.impl;

import com.telbetix.gateway.models.dispatcher.DispatcherInterface;
import com.telbetix.gateway.models.microservice.GtwMicroserviceInterface;
import com.telbetix.gateway.models.registration.RegistrationThread;

import org.slf4j.Logger;

public class RegistrationThreadImpl implements RegistrationThread {

	protected DispatcherInterface outputDispatcher;
	private GtwMicroserviceInterface microservice;
	private Boolean alive = true;
	/**
	 * Only the first wait uses this value or a setTimeout value, since every completed
	 * registration attempt overwrites it.
	 */
	private long timeout = 5000; // 5 seconds
	private Thread registrationThread = null;
	private final Logger LOGGER;
	private Object lockObj = new Object();

	public RegistrationThreadImpl(DispatcherInterface outputDispatcher, Logger logger) {

		this.outputDispatcher = outputDispatcher;
		this.LOGGER = logger;
		// The thread is only created here; startRegistrationThread starts it.
		setThread();
	}

	private void setThread() {

		Runnable run = new Runnable() {
			@Override
			public void run() {
				// The loop also ends when no dispatcher was given.
				while (alive && outputDispatcher != null) {
					synchronized (alive) {
						boolean serviceActive = microservice.isActive();
						microservice.getMicroserviceDefinition().setActive(serviceActive);

						try {
							// An exception leaves both the ready flag and the timeout as they
							// were.
							if (outputDispatcher.registerMicroservice(getMicroservice().getMicroserviceDefinition())) {
								getMicroservice().getMicroserviceDefinition().setReady(true);
								timeout = 60000;
							}
							else {
								getMicroservice().getMicroserviceDefinition().setReady(false);
								timeout = 5000;
							}
						}
						catch (Exception e) {
							LOGGER.error("", e);
						}
					}
					try {
						synchronized (lockObj) {
							// Waiting on lockObj lets stopRegistrationThread wake the loop at once
							// instead of waiting out the timeout; a stop that came before the wait
							// skips it.
							if (alive) {
								lockObj.wait(timeout);
							}
						}
					}
					catch (InterruptedException e) {
						LOGGER.error("", e);
					}
				}
			}
		};

		registrationThread = new Thread(run);
	}

	@Override
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	@Override
	public void stopRegistrationThread() {
		// A stop during a registration pass takes effect at the next alive check.
		this.alive = false;
		synchronized (lockObj) {
			lockObj.notify();
		}
	}

	@Override
	public void startRegistrationThread() {
		// Thread.start throws IllegalThreadStateException if this is called a second time.
		if (getMicroservice().getMicroserviceDefinition() != null) {
			registrationThread.start();
		}
		else {
			LOGGER.error("Fatal error: cannot start a registration thread with null microserviceDef");
		}
	}

	@Override
	public void setMicroservice(GtwMicroserviceInterface microservice) {
		this.microservice = microservice;
	}

	public GtwMicroserviceInterface getMicroservice() {
		return microservice;
	}
}
