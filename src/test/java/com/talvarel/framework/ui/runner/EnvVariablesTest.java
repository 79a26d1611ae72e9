/*
 * Checks that EnvVariables loads the properties lazily and that an environment variable wins over
 * a property of the same name.
 */
package com.talvarel.framework.ui.runner;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnvVariablesTest {

	@Test
	public void loadsSystemPropertiesOnFirstCallAndLetsTheEnvironmentWin() {
		String envName = System.getenv().keySet().iterator().next();
		Settings.use("testType", "pc", envName, "from a property");
		// Clearing the cache forces a fresh load on the next get.
		EnvVariables.envVariables = null;

		assertEquals("pc", EnvVariables.getEnvVariables().get("testType"));
		assertEquals(System.getenv(envName), EnvVariables.getEnvVariables().get(envName));
		Settings.use();
	}
}
