/*
 * Everything known about one microservice, sent to the hub as JSON and read back from it.
 * otherValues holds every configuration property, including gtwMicroservice.hub.URL, which the
 * dispatcher posts to. EventDispatcherMicroserviceImpl fills bindingKeys and the A37 flag, and the
 * registration thread sets ready.
 */
package com.telbetix.gateway.models.microservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the hub knows of a microservice.
 */
public class GtwMicroserviceDef {

	private String uuid;
	private String url;
	/**
	 * Starts as an empty map, so callers can put into a new definition straight away;
	 * setOtherValues swaps in the caller's own map.
	 */
	private Map<String, String> otherValues = new HashMap<>();
	/**
	 * Null until set; for event services it holds the event keys followed by "<uuid>.in".
	 */
	private List<String> bindingKeys;
	/**
	 * True when gtwMicroservice.dispatcher.primary is "1" and false for "2", per MicroserviceTest.
	 */
	private boolean a37EventConsumer;
	private boolean active;
	/**
	 * Becomes true after a registration the hub answers with 200; a 503 leaves it false.
	 */
	private boolean ready;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, String> getOtherValues() {
		return otherValues;
	}

	public void setOtherValues(Map<String, String> otherValues) {
		this.otherValues = otherValues;
	}

	public List<String> getBindingKeys() {
		return bindingKeys;
	}

	public void setBindingKeys(List<String> bindingKeys) {
		this.bindingKeys = bindingKeys;
	}

	public boolean isA37EventConsumer() {
		return a37EventConsumer;
	}

	public void setA37EventConsumer(boolean a37EventConsumer) {
		this.a37EventConsumer = a37EventConsumer;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}
}
