/*
 * Builds one static map from JVM system properties followed by process environment variables,
 * loaded on the first request and then reused by every caller.
 */
package com.talvarel.framework.ui.runner;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class EnvVariables {
	private static final Logger log = Logger.getLogger(EnvVariables.class);
	public static Map<String, String> envVariables = null;

	public static void LoadEnvVariables() {
		envVariables = new HashMap<String, String>();

		Properties p = System.getProperties();
		for (String item : p.stringPropertyNames()) {
			try {
				envVariables.put(item, System.getProperty(item).toString());
			} catch (Exception e) {
				log.error("Error adding::::" + item + "\n" + e.getMessage());
			}

		}
		// Added after the properties, so an environment variable replaces a system property with
		// the same key.
		envVariables.putAll(System.getenv());
	}

	public static Map<String, String> getEnvVariables() {
		if (envVariables == null) {
			LoadEnvVariables();
		}
		return envVariables;
	}
}
