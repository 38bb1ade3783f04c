/*
 * Supplies MicroProfile Config with one GtwConfigSource per .properties file, each named after its
 * file and read as UTF-8. Files come from the configuration folder first, then from the plugins
 * properties folder. Each call to getConfigSources rescans both folders and rebuilds the static
 * map. A file that cannot be read is skipped with a printed stack trace. A plugins file with the
 * same name as a configuration file replaces it, because entries are keyed by bare file name.
 */
package com.telbetix.gateway.commons.microprofile;

import com.telbetix.gateway.commons.config.ConfigHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.microprofile.config.spi.ConfigSource;
import org.eclipse.microprofile.config.spi.ConfigSourceProvider;

/*
 Custom Microprofile ConfigSourceProvider: one config source per .properties file
 found in the configuration folder and in the plugins properties folder.
 */

public class GtwConfigSourceProvider implements ConfigSourceProvider {

	/**
	 * Reassigned to a fresh map on every scan rather than accumulated across calls.
	 */
	private static Map<String, ArrayList<Properties>> mapConfigs;

	@Override
	public Iterable<ConfigSource> getConfigSources(ClassLoader classLoader) {
		List<ConfigSource> listConfigSources = new ArrayList<>();
		Set<Map.Entry<String, ArrayList<Properties>>> entrySet = getConfigurationProperties().entrySet();
		for (Map.Entry<String, ArrayList<Properties>> config : entrySet) {
			listConfigSources.add(new GtwConfigSource(config.getKey(), config.getValue()));
		}
		return listConfigSources;
	}

	private Map<String, ArrayList<Properties>> getConfigurationProperties() {
		//create config directory if it does not exist
		File baseFile = new File(ConfigHelper.CONFIG_BASEPATH);
		if (!baseFile.exists()) {
			// mkdir creates only the last directory level, and its result is not checked.
			baseFile.mkdir();
		}
		mapConfigs = new HashMap<>();
		File folder = new File(ConfigHelper.CONFIG_BASEPATH);
		FilenameFilter txtFileFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {

				if (name.endsWith(".properties")){
					return true;
				} else {
					return false;
				}
			}
		};
		File[] files = folder.listFiles(txtFileFilter);
		InputStream input = null;
		Properties props = null;
		for(File file : files){
			ArrayList<Properties> propsList = new ArrayList<>();
			try {
				// The file name is appended directly to the folder constant, so that constant must
				// end with a path separator for the path to point inside the folder.
				input = new FileInputStream(ConfigHelper.CONFIG_BASEPATH + file.getName());
				props = new Properties();
				// try-with-resources closes the reader, and the file stream beneath it, as soon as
				// loading finishes or fails.
				try (InputStreamReader reader = new InputStreamReader(input, Charset.forName("UTF-8"))) {
					props.load(reader);
				}
				propsList.add(props);
				// Each list holds exactly one Properties, so every source reflects a single file.
				mapConfigs.put(file.getName(), propsList);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		//
		// Add properties from the plugins folder
		//
		folder = new File(ConfigHelper.CONFIG_BASEPLUGINSPROPS);
		txtFileFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {

				if (name.endsWith(".properties")){
					return true;
				} else {
					return false;
				}
			}
		};
		files = folder.listFiles(txtFileFilter);
		input = null;
		props = null;
		// The plugins folder may not exist; listFiles then returns null, and no plugin sources are
		// added.
		if (files != null) {
			for(File file : files){
				ArrayList<Properties> propsList = new ArrayList<>();
				try {
					input = new FileInputStream(ConfigHelper.CONFIG_BASEPLUGINSPROPS + file.getName());
					props = new Properties();
					try (InputStreamReader reader = new InputStreamReader(input, Charset.forName("UTF-8"))) {
						props.load(reader);
					}
					propsList.add(props);
					// Example: app.properties present in both folders leaves only the plugins copy
					// in the map.
					mapConfigs.put(file.getName(), propsList);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return mapConfigs;
	}

}
