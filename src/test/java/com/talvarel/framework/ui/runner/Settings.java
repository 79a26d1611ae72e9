/*
 * chrome builds on use with a fixed headless setup, freePort asks the system for an unused port,
 * and page turns a test resource into a URL.
 */
package com.talvarel.framework.ui.runner;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: sets the settings that EnvVariables reads, clearing those set before.
 */
public class Settings {
	private static final List<String> keys = new ArrayList<>();

	public static void use(String... keysAndValues) {
		// Clearing the last call's keys keeps settings from leaking between tests; with no
		// arguments this only clears and reloads.
		keys.forEach(System::clearProperty);
		keys.clear();
		// Pairs are read two at a time, so an odd count throws at the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			System.setProperty(keysAndValues[i], keysAndValues[i + 1]);
			keys.add(keysAndValues[i]);
		}
		EnvVariables.LoadEnvVariables();
	}

	public static void chrome(String testType, String... moreOptionArgs) {
		List<String> optionArgs = new ArrayList<>(Arrays.asList("--headless", "--no-sandbox", "--disable-gpu"));
		optionArgs.addAll(Arrays.asList(moreOptionArgs));
		use("testType", testType, "cap.browserName", "chrome", "driverPath", "/usr/bin/chromedriver",
				"optionArgs", String.join(";", optionArgs), "implicitWaitSeconds", "1");
	}

	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			// Port 0 lets the system pick a free port, which is released when the socket closes.
			return socket.getLocalPort();
		}
	}

	public static String page(String name) {
		return Settings.class.getResource("/pages/" + name).toString();
	}
}
