/*
 * Puts WebDriverManager through its lifecycle with headless Chrome: building from settings, reuse,
 * test-type checks, alerts and windows, quitting and clearing, the older setup that runs a
 * chromedriver under Central/drivers, and main's smoke run against a local HTTPS site. @After
 * quits only when a driver is set, since some tests end with none.
 */
package com.talvarel.framework.ui.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talvarel.framework.ui.exceptions.DriverNotInitializedException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.openqa.selenium.HasCapabilities;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class WebDriverManagerTest {

	@After
	public void quit() {
		if (WebDriverManager.driverInitialized())
			WebDriverManager.driverQuit();
	}

	@Test
	public void buildsChromeFromTheSettingsOnce() {
		Settings.chrome("pc");
		WebDriver driver = WebDriverManager.getDriver();

		assertEquals("chrome", ((HasCapabilities) driver).getCapabilities().getBrowserName());
		// getDriver builds once and then hands back the same instance.
		assertSame(driver, WebDriverManager.getDriver());
	}

	@Test
	public void testTypeIsNotCaseSensitive() {
		// PC is accepted just like pc.
		Settings.chrome("PC");
		assertNotNull(WebDriverManager.getDriver());
	}

	@Test(expected = DriverNotInitializedException.class)
	public void unknownTestTypeThrows() {
		Settings.chrome("desktop");
		// desktop is no known test type, so building throws.
		WebDriverManager.getDriver();
	}

	@Test
	public void driverLifecycle() {
		// With no driver yet, the title is an empty string.
		assertEquals("", WebDriverManager.getCurrentTitle());
		Settings.chrome("pc");
		WebDriver driver = WebDriverManager.getDriver();
		driver.get(Settings.page("waits.html"));
		assertEquals("Waits", WebDriverManager.getCurrentTitle());
		assertTrue(WebDriverManager.getCurrentUrl().endsWith("/pages/waits.html"));

		JavascriptExecutor js = (JavascriptExecutor) driver;
		// A timer opens the confirm so executeScript returns before the dialog blocks; the title
		// accepted shows closeAlert accepted it.
		js.executeScript("setTimeout(function() { document.title = confirm('sure?') ? 'accepted' : 'dismissed'; }, 10)");
		new WebDriverWait(driver, 5).until(ExpectedConditions.alertIsPresent());
		WebDriverManager.closeAlert();
		assertEquals("accepted", WebDriverManager.getCurrentTitle());

		js.executeScript("window.open('about:blank'); window.open('about:blank');");
		// Leaves one window, the one with the original page.
		WebDriverManager.closeOtherBrowsers();
		assertEquals(1, driver.getWindowHandles().size());
		assertTrue(WebDriverManager.getCurrentUrl().endsWith("/pages/waits.html"));

		// destroyDriver and driverQuit both clear the driver, and the getDriver between them
		// builds a new one.
		WebDriverManager.destroyDriver();
		assertFalse(WebDriverManager.driverInitialized());
		WebDriverManager.getDriver();
		WebDriverManager.driverQuit();
		assertFalse(WebDriverManager.driverInitialized());
		// no window is left to close, yet the driver is still quit and cleared
		WebDriverManager.getDriver().close();
		WebDriverManager.destroyDriver();
		assertFalse(WebDriverManager.driverInitialized());

		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", "/a/b/c");
		// Here /a/b/c gives /a; user.dir is put back so later tests aren't affected.
		assertEquals("/a", WebDriverManager.getSeleniumDriverPathInfo());
		System.setProperty("user.dir", userDir);
	}

	@Test
	public void olderSetupRunsChromeFromCentralDriversAndNoDriverForRest() throws IOException {
		// the tests run two folders below target/ (see the pom), so this is target/Central/drivers
		Path chromedriver = Paths.get("../../Central/drivers/chromedriver_linux");
		Files.createDirectories(chromedriver.getParent());
		// Any old link goes first, since createSymbolicLink fails when the path exists.
		Files.deleteIfExists(chromedriver);
		Files.createSymbolicLink(chromedriver, Paths.get("/usr/bin/chromedriver"));

		Settings.use("testType", "pc", "browser", "chrome");
		WebDriverManager.setDriver().get(Settings.page("waits.html"));
		assertEquals("Waits", WebDriverManager.getCurrentTitle());
		WebDriverManager.driverQuit();

		Settings.use("testType", "REST", "browser", "chrome");
		// The REST test type builds no driver, so setDriver gives null.
		assertNull(WebDriverManager.setDriver());
	}

	@Test
	public void mainRunsTheShoppingSmokeTestOnTheStandInShop() throws Exception {
		int port = Settings.freePort();
		Process shop = new ProcessBuilder("java", "stubs/ShopSite.java", String.valueOf(port))
				.directory(new File(System.getProperty("basedir", "."))).redirectErrorStream(true).start();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		try {
			BufferedReader shopOutput = new BufferedReader(new InputStreamReader(shop.getInputStream()));
			// Reads the site's output up to its ready line so Chrome starts only once it listens,
			// stopping if the output ends.
			for (String line = ""; line != null && !line.startsWith("Stand-in shop site"); line = shopOutput.readLine()) {
			}
			// The resolver rule sends the shop's host name to the local port, and certificate
			// errors are ignored since the site's certificate is self-signed.
			Settings.chrome("pc", "--ignore-certificate-errors", "--host-resolver-rules=MAP www.shop.example 127.0.0.1:" + port);
			System.setOut(new PrintStream(printed, true));
			WebDriverManager.main(new String[0]);
		} finally {
			// System.out and the site are restored and stopped even if main throws.
			System.setOut(out);
			shop.destroy();
			// main quits its own driver without clearing it
			WebDriverManager.driver = null;
		}
		// Line separators are made uniform so the check holds on any platform; main must end by
		// printing the page title and true.
		String lines = printed.toString().replace(System.lineSeparator(), "\n");
		assertTrue(lines, lines.endsWith("\nExample Shop\ntrue\n"));
	}
}
