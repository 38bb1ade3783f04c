/*
 * Finds the application's configuration source, fills in default keys bundled on the classpath,
 * and writes the result to a properties file under the config base path when keys were added or no
 * source was found. getConfig picks the source, check merges the bundled defaults into it, and
 * create builds a new GtwConfigSource and writes the file. When requested, registerConfigSource
 * posts the resulting properties as JSON to the hub and caches the web target it builds for later
 * calls.
 */
package com.telbetix.gateway.commons.microservice.impl;

import com.telbetix.gateway.commons.config.ConfigHelper;
import com.telbetix.gateway.commons.microprofile.GtwConfigSource;
import com.telbetix.gateway.commons.utilities.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Resource;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.xml.bind.annotation.XmlEnumValue;

import org.eclipse.microprofile.config.Config;
import org.eclipse.microprofile.config.spi.ConfigSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class CheckFileProperties {

	/**
	 * DEF builds the file from the bundled defaults alone, while CUS copies every property of an
	 * existing source.
	 */
	static private enum typeCreation {
		@XmlEnumValue("DEFAULT")
		DEF,
		@XmlEnumValue("CUSTOM")
		CUS;
	}

	/**
	 * Built by the first registerConfigSource call from that call's hub URL, then reused by later
	 * calls.
	 */
	private WebTarget webConfigSourceTarget = null;

	private final static Logger LOGGER = LoggerFactory.getLogger(CheckFileProperties.class);

	private static String apiPath = "/api/services";

	@Inject
	Utilities utilities;

	@Resource(lookup = "java:module/ModuleName")
	private String moduleName;
	@Resource(lookup = "java:app/AppName")
	private String applicationName;

	/**
	 * Returns at the first source whose name matches; extension selects whether that name carries
	 * the ".properties" suffix, so with app name "gtw-x" a true flag matches "gtw-x.properties".
	 * If no source matches, a new one is created from the bundled defaults of name.
	 */
	public ConfigSource getConfig(Config config, String name, boolean extension, boolean registerConfig) {

		LOGGER.info("ModuleName: " + moduleName);
		LOGGER.info("AppName: " + applicationName);

		for (ConfigSource confSource : config.getConfigSources()) {
			if (extension) {
				if (confSource.getName().equals(applicationName + ".properties")) {
					return check(confSource, name, registerConfig);
				}
			}
			else {
				if (confSource.getName().equals(applicationName)) {
					return check(confSource, name, registerConfig);
				}
			}
		}

		return create(typeCreation.DEF, name, null, registerConfig);
	}

	/**
	 * Reads CONFIG_BASEPATH + name + ".properties" as UTF-8 and returns null when the file cannot
	 * be opened; a failure while loading still returns the Properties object created before it.
	 */
	public Properties getProperties(String name) {
		Properties props = null;
		InputStream input = null;
		try {
			input = new FileInputStream(ConfigHelper.CONFIG_BASEPATH + name + ".properties");
			props = new Properties();
			try (InputStreamReader reader = new InputStreamReader(input, Charset.forName("UTF-8"))) {
				props.load(reader);
			}
		}
		catch (Exception e) {
			LOGGER.error("", e);
		}
		return props;
	}

	/**
	 * With no bundled defaults the source is kept as it is. Otherwise each default key missing
	 * from the source is added, and any addition triggers a rewrite of the file.
	 */
	private ConfigSource check(ConfigSource confSource, String name, boolean registerConfig) {
		Properties master = getInsideProps(name);
		// Null values become empty strings so the equals checks below cannot throw.
		String a37 = confSource.getValue("gtwMicroservice" + ".A37");
		String a38 = confSource.getValue("gtwMicroservice" + ".A38");

		if (a37 == null) {
			a37 = "";
		}
		if (a38 == null) {
			a38 = "";
		}

		// Both operands are always evaluated; the source is kept unchanged only when there are no
		// defaults and either flag is "1".
		if ((master == null) & (a37.equals("1") | a38.equals("1"))) {
			if (registerConfig) {
				registerConfigSource(confSource);
			}
			return confSource;
		}
		// Without bundled defaults there is no key to add.
		if (master == null) {
			master = new Properties();
		}

		Enumeration<String> enums = (Enumeration<String>) master.propertyNames();

		boolean create = false;

		// Add the default keys missing from the current configuration
		while (enums.hasMoreElements()) {

			String key = enums.nextElement();
			String value = master.getProperty(key);
			// Only keys absent from the source are put into its property map; existing values are
			// never overwritten.
			if (confSource.getProperties().get(key) == null) {
				confSource.getProperties().put(key, value);
				create = true;
			}
		}

		if (create) {
			// Any added key leads to a rewrite, and the caller then gets the new GtwConfigSource
			// instead of confSource.
			return create(typeCreation.CUS, name, confSource, registerConfig);
		}

		if (registerConfig) {
			registerConfigSource(confSource);
		}

		return confSource;
	}

	/**
	 * The written file replaces the existing one and holds exactly the properties built here; a
	 * failed write leaves the existing file as it was.
	 */
	private ConfigSource create(typeCreation type, String configName, ConfigSource confSource, boolean registerConfig) {
		// mkdir creates only the last directory level of the base path.
		File baseFile = new File(ConfigHelper.CONFIG_BASEPATH);
		if (!baseFile.exists()) {
			baseFile.mkdir();
		}
		GtwConfigSource config = null;
		// The file is named after the application, not configName; configName only selects which
		// bundled defaults are read.
		String nameApp = applicationName + ".properties";
		File fileProps = new File(ConfigHelper.CONFIG_BASEPATH + nameApp);

		Properties props = new Properties();

		switch (type) {
		case DEF:
			props = getInsideProps(configName);
			break;

		case CUS:
			for (Map.Entry<String, String> entry : confSource.getProperties().entrySet()) {
				props.put(entry.getKey(), entry.getValue());
			}
			break;
		}

		try {
			List<Properties> list = new ArrayList<Properties>();
			list.add(props);
			// Placeholders are replaced inside props itself, so the file written below holds the
			// same values; for app name "gtw-orders", $UUID becomes "ORDERS" and $WARNAME becomes
			// "gtw-orders".
			props.entrySet().stream().forEach(p -> {
				String uuid = applicationName.toUpperCase().replaceFirst("GTW-", "");
				String s = p.getValue().toString().replace("$WARNAME", applicationName).replace("$UUID", uuid);
				p.setValue(s);
			});
			config = new GtwConfigSource(nameApp, list);
		}
		catch (Exception e) {
			LOGGER.error("", e);
		}
		// Stored beside the file, then moved over it.
		File tmpProps = new File(ConfigHelper.CONFIG_BASEPATH + nameApp + ".tmp");
		try {
			try (OutputStream out = new FileOutputStream(tmpProps)) {
				props.store(out, "");
				out.flush();
			}
			Files.move(tmpProps.toPath(), fileProps.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (Exception e) {
			// Deleting the temporary file keeps a partial write from staying beside the config
			// file.
			tmpProps.delete();
			LOGGER.error("", e);
		}
		if (registerConfig) {
			registerConfigSource(config);
		}
		return config;
	}

	/**
	 * Loads name + ".properties" through the context class loader; if the resource is missing,
	 * load fails and null is returned, which check treats as having no bundled defaults.
	 */
	private Properties getInsideProps(String name) {

		InputStream propsIs = null;
		Properties props = new Properties();
		try {
			propsIs = Thread.currentThread().getContextClassLoader().getResourceAsStream(name + ".properties");
			try (InputStream in = propsIs) {
				props.load(in);
			}
		}
		catch (Exception e) {
			props = null;
			LOGGER.error("getInsideProps: " + name + ".properties");
		}
		return props;
	}

	public boolean registerConfigSource(ConfigSource config) {
		boolean result = false;
		try {
			// The target is rebuilt when absent or when its URI has no host, so a later call can
			// replace a target built from an unusable hub URL.
			if ((webConfigSourceTarget == null || webConfigSourceTarget.getUri().getHost() == null)) {
				Client client = ClientBuilder.newClient();
				webConfigSourceTarget = client.target(config.getValue("gtwMicroservice" + ".hub.URL") + apiPath + "/registerConfiguration");
			}
		}
		catch (Exception e) {
			LOGGER.error("", e);
		}
		Response response = null;
		try {
			// Only HTTP 200 yields true; other statuses and exceptions yield false, and the
			// response is closed in finally either way.
			response = webConfigSourceTarget.request(MediaType.APPLICATION_JSON).post(Entity.entity(config.getProperties(), MediaType.APPLICATION_JSON + "; charset=UTF-8"));
			if (Status.OK.getStatusCode() == response.getStatus()) {
				result = true;
			}
		}
		catch (Exception e) {
			LOGGER.error("", e);
		}
		finally {
			if (response != null) {
				response.close();
			}
		}

		return result;
	}
}
