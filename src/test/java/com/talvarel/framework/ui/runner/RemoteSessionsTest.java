/*
 * Starts the remote-end program under stubs on a free local port once per class and points every
 * remote URL setting at it, so WebDriverManager opens each kind of session there: Firefox, Edge
 * and Safari on a pc, Appium sessions on Android and iOS, a Selenium Grid and the iaas type. The
 * remote end answers a new session with the capabilities it was sent, so each test reads back how
 * its settings became capabilities.
 */
package com.talvarel.framework.ui.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvarel.framework.ui.utils.StepUtils;

import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.HasCapabilities;
import org.openqa.selenium.net.UrlChecker;

/**
 * The sessions that start on the stand-in remote end (stubs/): each asserts what setDriver2 made of
 * the settings, as the session's capabilities come back.
 */
public class RemoteSessionsTest {
	/**
	 * basedir falls back to the working folder; the same program also serves as driverPath for
	 * Firefox and Edge.
	 */
	private static final String remoteEnd = new File(System.getProperty("basedir", "."), "stubs/remote-end").getAbsolutePath();
	private static Process server;
	private static String url;

	@BeforeClass
	public static void startRemoteEnd() throws Exception {
		int port = Settings.freePort();
		server = new ProcessBuilder(remoteEnd, "--port=" + port).start();
		url = "http://127.0.0.1:" + port + "/wd/hub";
		// Polls /status for up to 30 seconds so no test starts before the server listens.
		new UrlChecker().waitUntilAvailable(30, TimeUnit.SECONDS, new URL(url + "/status"));
	}

	@AfterClass
	public static void stopRemoteEnd() {
		server.destroy();
		// Clears the properties the last session set.
		Settings.use();
	}

	@After
	public void quit() {
		WebDriverManager.driverQuit();
	}

	private static Capabilities session(String... settings) {
		List<String> all = new ArrayList<>(Arrays.asList(settings));
		// The URL settings go after the caller's pairs, so every session targets this server with
		// a one-second implicit wait.
		all.addAll(Arrays.asList("implicitWaitSeconds", "1", "appiumURL", url, "seleniumGridURL", url, "remoteURL", url));
		Settings.use(all.toArray(new String[0]));
		return ((HasCapabilities) WebDriverManager.getDriver()).getCapabilities();
	}

	@Test
	public void firefoxSendsMarionetteOptionsAndArguments() {
		Capabilities caps = session("testType", "pc", "cap.browserName", "firefox", "driverPath", remoteEnd,
				"options.acceptInsecureCerts", "true", "optionArgs", "-headless;-private");

		// Firefox gets marionette true; each options. entry becomes a capability with its string
		// value, and optionArgs is split on ';' into the args list.
		assertEquals(true, caps.getCapability("marionette"));
		assertEquals("true", caps.getCapability("acceptInsecureCerts"));
		assertEquals(Arrays.asList("-headless", "-private"), ((Map<?, ?>) caps.getCapability("moz:firefoxOptions")).get("args"));
	}

	@Test
	public void edgeSendsOptions() {
		Capabilities caps = session("testType", "pc", "cap.browserName", "edge", "driverPath", remoteEnd, "options.ms:inPrivate", "yes");

		// The name edge is sent as MicrosoftEdge.
		assertEquals("MicrosoftEdge", caps.getBrowserName());
		assertEquals("yes", caps.getCapability("ms:inPrivate"));
	}

	@Test
	public void safariStartsThroughSafaridriver() {
		session("testType", "pc", "cap.browserName", "safari");
		// No driverPath is set for Safari; StepUtils.safari reads the browser name from the
		// session.
		assertTrue(StepUtils.safari());
	}

	@Test
	public void mobileWebOnAndroid() {
		Capabilities caps = session("testType", "mew", "cap.browserName", "Chrome", "cap.platformName", "android",
				"cap.platformVersion", "13", "cap.deviceName", "Pixel", "cap.newCommandTimeOut", "90");

		assertTrue(WebDriverManager.driver instanceof AndroidDriver);
		// The setting newCommandTimeOut goes out as newCommandTimeout, still a string.
		assertEquals("90", caps.getCapability("newCommandTimeout"));
		assertEquals("Pixel", caps.getCapability("deviceName"));
	}

	@Test
	public void appInstallOnIos() {
		Capabilities caps = session("testType", "mobileappinstall", "cap.platformName", "ios", "cap.automationName", "XCUITest",
				"cap.appPath", "/apps/Shop.app", "cap.deviceName", "iPhone");

		assertTrue(WebDriverManager.driver instanceof IOSDriver);
		// cap.appPath goes out as the app capability.
		assertEquals("/apps/Shop.app", caps.getCapability("app"));
	}

	@Test
	public void installedAppsOnAndroidAndIos() {
		Capabilities caps = session("testType", "mobileappinstalled", "cap.platformName", "android",
				"cap.Android.AppPackage", "com.shop", "cap.Android.AppActivity", ".Main");
		assertTrue(WebDriverManager.driver instanceof AndroidDriver);
		assertEquals("com.shop", caps.getCapability("appPackage"));
		assertEquals(".Main", caps.getCapability("appActivity"));
		// Quit first, since getDriver would otherwise hand back the Android driver.
		WebDriverManager.driverQuit();

		caps = session("testType", "mobileappinstalled", "cap.platformName", "ios", "cap.IOS.BundleId", "com.shop.ios");
		assertTrue(WebDriverManager.driver instanceof IOSDriver);
		assertEquals("com.shop.ios", caps.getCapability("bundleId"));
	}

	@Test
	public void seleniumGridMapsThePlatform() {
		Capabilities caps = session("testType", "seleniumgrid", "cap.browserName", "firefox", "cap.platformName", "windows",
				"cap.platformVersion", "10");

		// The platform name goes out upper-cased as platform, and platformVersion as version.
		assertEquals("WINDOWS", String.valueOf(caps.getCapability("platform")));
		assertEquals("10", caps.getCapability("version"));
	}

	@Test
	public void iaasForwardsEveryCapability() {
		Capabilities caps = session("testType", "iaas", "cap.browserName", "chrome", "cap.build", "nightly-7");

		assertEquals("chrome", caps.getBrowserName());
		// A cap. key with no special handling, such as build, reaches the session as it is.
		assertEquals("nightly-7", caps.getCapability("build"));
	}
}
