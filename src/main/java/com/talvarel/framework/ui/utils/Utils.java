/*
 * Helpers to pause with a log line, list the calls below a method on the stack, and join a list
 * into text.
 */
package com.talvarel.framework.ui.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class Utils {
	private static final Logger log = Logger.getLogger(Utils.class);

	public static void threadSleep(long millis, String message) {
		if (message != null) {
			log.info(message);
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that a throwing sleep clears; the pause just ends early.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The stack frames of the calls that led into the named method, nearest first.
	 */
	public static List<String> getCallFromFunction(String methodName) {
		List<String> calls = new ArrayList<>();
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		int i = 0;
		while (i < trace.length && !trace[i].getMethodName().equals(methodName)) {
			i++;
		}
		// Starts past the matched frame; an unknown name leaves i at the length, giving an empty
		// list.
		for (i++; i < trace.length; i++) {
			calls.add(trace[i].toString());
		}
		return calls;
	}

	public static String listToString(List<?> list, String separator, String prefix) {
		String joined = list.stream().map(String::valueOf).collect(Collectors.joining(separator));
		return prefix == null ? joined : prefix + joined;
	}
}
