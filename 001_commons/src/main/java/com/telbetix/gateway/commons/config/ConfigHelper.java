package com.telbetix.gateway.commons.config;

/**
 * Where the configuration files live, relative to the server's working directory.
 */
public class ConfigHelper {

	public static final String CONFIG_BASEPATH = "config/";
	public static final String CONFIG_BASEPLUGINSPROPS = CONFIG_BASEPATH + "plugins/";
}
