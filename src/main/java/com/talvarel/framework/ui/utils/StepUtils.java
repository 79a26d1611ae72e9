package com.talvarel.framework.ui.utils;

import com.talvarel.framework.ui.runner.WebDriverManager;

import org.openqa.selenium.HasCapabilities;

public class StepUtils {

	public static boolean ie() {
		return browserIs("internet explorer");
	}

	public static boolean safari() {
		return browserIs("safari");
	}

	/**
	 * Whether the running driver's capabilities name this browser; false with no driver.
	 */
	private static boolean browserIs(String browserName) {
		// Reads the field rather than getDriver(), so the check never builds a driver. A null
		// driver fails instanceof.
		return WebDriverManager.driver instanceof HasCapabilities
				&& browserName.equalsIgnoreCase(((HasCapabilities) WebDriverManager.driver).getCapabilities().getBrowserName());
	}
}
