/*
 * Runs against the real config/ directory under the working directory. The provider test shows one
 * source per file in config/. A same-named file in config/plugins replaces that source completely,
 * and a UTF-8 value is read intact. getConfig with the "demo" defaults writes
 * config/gtw-demo.properties and returns a source named after it. Values already in the source are
 * kept there, and missing defaults are added. Without defaults, a source named gtw-demo comes back
 * as is, any other gives null, and an existing file stays untouched with no .tmp left.
 * registerConfigSource posts the values to the hub.
 */
package com.telbetix.gateway.commons.microservice.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.telbetix.gateway.commons.TestHub;
import com.telbetix.gateway.commons.microprofile.*;

import java.io.FileReader;
import java.lang.reflect.Proxy;
import java.nio.file.*;
import java.util.*;

import org.eclipse.microprofile.config.Config;
import org.eclipse.microprofile.config.spi.ConfigSource;
import org.junit.jupiter.api.Test;

class ConfigTest {

	/**
	 * Every test shares this relative path, so getConfig deletes it first.
	 */
	private static final Path FILE = Path.of("config/gtw-demo.properties");
	private static final String URL = "http://127.0.0.1:8080/gtw-demo";

	/** getConfig of a deployed "gtw-demo" whose bundled defaults are demo.properties. */
	private static ConfigSource getConfig(String name, ConfigSource source) throws Exception {
		Files.deleteIfExists(FILE);
		return getConfigKeepingTheFile(name, source);
	}

	private static ConfigSource getConfigKeepingTheFile(String name, ConfigSource source) throws Exception {
		// Every method called on the fake Config answers the one-source list, which is what
		// getConfigSources needs.
		Config config = (Config) Proxy.newProxyInstance(Config.class.getClassLoader(), new Class[] { Config.class }, (p, m, a) -> List.of(source));
		// applicationName is set by reflection, as a container would inject it. The third flag is
		// true only for "demo", and the fourth is always false.
		return TestHub.set(new CheckFileProperties(), "applicationName", "gtw-demo").getConfig(config, name, name.equals("demo"), false);
	}

	private static GtwConfigSource source(String name, String... keyValues) {
		Properties props = new Properties();
		// Arguments come in key, value pairs; an odd count runs past the end of the array.
		for (int i = 0; i < keyValues.length; i += 2) {
			props.put(keyValues[i], keyValues[i + 1]);
		}
		return new GtwConfigSource(name, List.of(props));
	}

	private static Properties written() throws Exception {
		Properties props = new Properties();
		try (FileReader reader = new FileReader(FILE.toFile())) {
			props.load(reader);
		}
		return props;
	}

	@Test
	void providerGivesOneSourcePerFileAndPluginsWin() throws Exception {
		Files.createDirectories(Path.of("config/plugins"));
		// p1 exists in both directories; p2 exists only in config/.
		Files.writeString(Path.of("config/p1.properties"), "k=config\nonly=here\n");
		// Files.writeString writes UTF-8, so this checks that the provider reads it back as UTF-8.
		Files.writeString(Path.of("config/p2.properties"), "k=\u00e8\n");
		Files.writeString(Path.of("config/plugins/p1.properties"), "k=plugin\n");
		Map<String, ConfigSource> sources = new HashMap<>();
		new GtwConfigSourceProvider().getConfigSources(null).forEach(s -> sources.put(s.getName(), s));
		assertEquals("plugin", sources.get("p1.properties").getValue("k"));
		// "only" is missing, so the plugin file replaced config/p1.properties outright instead of
		// being merged with it.
		assertNull(sources.get("p1.properties").getValue("only"));
		assertEquals("\u00e8", sources.get("p2.properties").getValue("k"));
	}

	@Test
	void defaultsAreWrittenOrAdded() throws Exception {
		ConfigSource result = getConfig("demo", source("other.properties"));
		// The result is named after the written file, and its uuid "DEMO" comes from the bundled
		// defaults.
		assertEquals("gtw-demo.properties DEMO", result.getName() + " " + result.getValue("gtwMicroservice.uuid"));
		assertEquals(URL, written().get("gtwMicroservice.url"));

		// The existing uuid "MINE" survives. The default url is added to both the returned source
		// and the file.
		result = getConfig("demo", source("gtw-demo.properties", "gtwMicroservice.uuid", "MINE"));
		assertEquals(URL, result.getValue("gtwMicroservice.url"));
		assertEquals("MINE " + URL, written().get("gtwMicroservice.uuid") + " " + written().get("gtwMicroservice.url"));
	}

	@Test
	void withoutDefaultsTheSourceAndTheFileAreKept() throws Exception {
		for (String flag : new String[] { "gtwMicroservice.A37", "gtwMicroservice.A38", "other" }) {
			GtwConfigSource source = source("gtw-demo", flag, "1");
			// assertSame: for each flag, the very object passed in is returned.
			assertSame(source, getConfig("nodefaults", source));
		}
		// Without defaults, none of the three cases writes the file.
		assertFalse(Files.exists(FILE));

		Files.createDirectories(FILE.getParent());
		Files.writeString(FILE, "k=mine\n");
		// The file already exists, and the source has a name other than gtw-demo; the result is
		// null.
		assertNull(getConfigKeepingTheFile("nodefaults", source("other.properties")));
		assertEquals("mine", written().get("k"));
		// The file keeps its content, and no temporary file is left beside it.
		assertFalse(Files.exists(Path.of("config/gtw-demo.properties.tmp")));
	}

	@Test
	void registerPostsTheValues() throws Exception {
		try (TestHub hub = new TestHub()) {
			CheckFileProperties check = new CheckFileProperties();
			// The hub address comes from the source's own gtwMicroservice.hub.URL value.
			assertTrue(check.registerConfigSource(source("s", "gtwMicroservice.hub.URL", hub.url(), "k", "v")));
			assertTrue(hub.calls.get(0).matches("/api/services/registerConfiguration \\{.*\"k\":\"v\".*"));
			hub.status = 404;
			// The status is now 404 and this source has no hub URL entry; registration answers
			// false.
			assertFalse(check.registerConfigSource(source("s", "k", "v")));
		}
	}
}
