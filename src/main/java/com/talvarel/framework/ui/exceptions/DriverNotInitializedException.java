package com.talvarel.framework.ui.exceptions;

/**
 * Thrown when WebDriverManager cannot build a driver from the settings.
 */
public class DriverNotInitializedException extends RuntimeException {

	/**
	 * Unchecked, so callers of WebDriverManager need not catch or declare it.
	 */
	public DriverNotInitializedException(String message) {
		super(message);
	}
}
