/*
 * Exposes a flat string map built from a list of Properties as a MicroProfile Config source, with
 * a fixed ordinal of 110 and the name given at construction.
 */
package com.telbetix.gateway.commons.microprofile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.microprofile.config.spi.ConfigSource;

public class GtwConfigSource implements ConfigSource {

	private Map<String, String> config = new HashMap<>();
	String name;
	
	/**
	 * The no-argument form leaves the name null and the map empty.
	 */
	public GtwConfigSource() {}
	
	/**
	 * Keys and values are converted with toString. When the same key appears in several
	 * Properties, the later one in the list wins.
	 */
	public GtwConfigSource(String name, List<Properties> properties) {
		this.name = name;
		Iterator<Properties> iterator = properties.iterator();
		while(iterator.hasNext()) {
			Map<Object, Object>  props = iterator.next();
			Set<Map.Entry<Object, Object>> entrySet = props.entrySet();
			for (Map.Entry<Object, Object> pair : entrySet) {
				config.put(pair.getKey().toString(), pair.getValue().toString());
			}		
		}
	}
	
	/**
	 * MicroProfile Config prefers the highest ordinal. 110 sits above the default 100 of
	 * microprofile-config.properties and below environment variables (300) and system properties
	 * (400).
	 */
	@Override
	public int getOrdinal() {
		return 110;
	}

	@Override
	public Map<String, String> getProperties() {
		// Returns the internal map itself, so changes made by a caller show up in this source.
		return config;
	}

	// Abstract from MicroProfile Config 2.0 on, the version the host serves.
	@Override
	public Set<String> getPropertyNames() {
		return config.keySet();
	}

	@Override
	public String getValue(String propertyName) {
		return config.get(propertyName);
	}

	@Override
	public String getName() {
		return this.name;
	}

}
