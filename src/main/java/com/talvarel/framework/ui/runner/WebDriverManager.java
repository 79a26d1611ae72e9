/*
 * Holds one static WebDriver shared by every caller and creates it on demand from the settings map
 * in EnvVariables. getDriver builds it through setDriver2, which picks a local browser, an Appium
 * device, Selenium Grid or a remote endpoint from the testType setting. setDriver2 also feeds that
 * driver capabilities and options taken from keys containing "cap." and "options.". setDriver is a
 * separate path driven by testType and browser keys with fixed Chrome arguments. destroyDriver and
 * driverQuit end the session and reset the field to null, so the next getDriver call builds a
 * fresh driver; the alert, window, URL and title helpers act on that same instance.
 */
package com.talvarel.framework.ui.runner;

import com.talvarel.framework.ui.exceptions.DriverNotInitializedException;
import com.talvarel.framework.ui.interactions.Clicks;
import com.talvarel.framework.ui.interactions.Element;
import com.talvarel.framework.ui.interactions.TextBoxes;
import com.talvarel.framework.ui.interactions.Wait;
import com.talvarel.framework.ui.utils.StepUtils;

import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.NoAlertPresentException;
import org.openqa.selenium.Platform;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.edge.EdgeOptions;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.safari.SafariDriver;
import org.openqa.selenium.safari.SafariOptions;

public class WebDriverManager {
	private static final Logger log = Logger.getLogger(WebDriverManager.class);

	/**
	 * Null means no session; both creation methods return early while it is set, so a second call
	 * reuses the existing session.
	 */
	public static WebDriver driver = null;

	/**
	 * setDriver and setDriver2 declare locals with these names, so neither method writes these
	 * fields.
	 */
	public static String browser = null, testType = null, platform = null;
	/**
	 * Replaced with a new instance on each setDriver2 build, so capabilities from an earlier
	 * session do not carry over.
	 */
	private static DesiredCapabilities dc = new DesiredCapabilities();

	/**
	 * Any exception from setDriver2, including a bad URL or a missing setting, is replaced by
	 * DriverNotInitializedException with a fixed message, so the original cause is not passed on.
	 */
	public static WebDriver getDriver() {
		try {
			if (driver == null) {
				setDriver2();
			}
		} catch (Exception e) {
			throw new DriverNotInitializedException("Error in setting up the driver. Please check parameters");
		}
		return driver;
	}

	/**
	 * Returns the directory two levels above the working directory: with user.dir C:\w\p\m,
	 * proDirPath is C:\w\p and the result is C:\w.
	 */
	public static String getSeleniumDriverPathInfo() {
		File proDirPath = new File((new File(System.getProperty("user.dir"))).getParent());
		return proDirPath.getParent();
	}

	/**
	 * close and quit sit in separate try blocks so a failing close still lets quit run, and the
	 * field is cleared either way.
	 */
	public static void destroyDriver() {
		try {
			driver.close();
		} catch (Exception e) {
			log.error("Error closing driver window. Error: " + e);
		}
		try {
			driver.quit();
		} catch (Exception e) {
			log.error("Error closing driver. You may need to clean up execution machine. Error: " + e);
		}
		driver = null;
	}

	/**
	 * Treats the first handle in the order getWindowHandles returned as the parent and closes the
	 * rest; with a single window the loop does nothing.
	 */
	public static void closeOtherBrowsers() {
		ArrayList<String> handles = new ArrayList<>(driver.getWindowHandles());

		for (int i = 1; i < handles.size(); i++)
		{
			driver.switchTo().window(handles.get(i)).close();
			log.info("Closed other child windows: " + handles.get(i) + " except Parent window: " + handles.get(0) );
		}
		driver.switchTo().window(handles.get(0));
		log.info("Switched to Parent window: " + handles.get(0) );
	}


	/**
	 * Returns the existing driver if there is one; otherwise it splits the settings into
	 * capability and option maps and builds a driver for the testType branch that matches. It then
	 * applies the implicit wait to whichever driver was created.
	 */
	public static WebDriver setDriver2() throws MalformedURLException {

		if (driver != null) {

			return driver;
		}
		Map<String, String> env = EnvVariables.getEnvVariables();
		Set<String> envkeys=env.keySet();
		Map<String,String> capabilities =new HashMap<>();
		Map<String,String> options=new HashMap<>();

		// entries containing "cap." become capabilities, "options." become browser options
		for(String s:envkeys){
			// Matching uses contains and replace removes every occurrence: "cap.browserName"
			// becomes "browserName", and "x.cap.y" becomes "x.y". A key holding both prefixes goes
			// to capabilities because that test comes first.
			if(s.contains("cap.")){
				capabilities.put(s.replace("cap.",""),env.get(s));
			}else if(s.contains("options.")){
				options.put(s.replace("options.",""),env.get(s));
			}
		}
		Set<String> capabilityKeys=capabilities.keySet();
		for (String s:capabilityKeys){
			System.out.println(s+":"+capabilities.get(s));
		}

		dc=new DesiredCapabilities();



		String testType=env.get("testType");
		Set<String> keys=options.keySet();
		// testType is lower-cased in every branch; a missing testType throws NullPointerException.
		if (testType.toLowerCase().equals("pc")){
			// browserName is lower-cased before comparing, so "Chrome" selects this branch;
			// driverPath supplies the driver binary location.
			if (capabilities.get("browserName").toLowerCase().equals("chrome")){
				System.setProperty("webdriver.chrome.driver", env.get("driverPath"));
				ChromeOptions co = new ChromeOptions();
				for(String s:keys){
					// Option entries become capabilities, not command-line arguments; arguments
					// come only from optionArgs split on ';', so "--headless;--disable-gpu" adds
					// two.
					co.setCapability(s,options.get(s));
				}
				if (env.get("optionArgs")!= null){
					String[] args=env.get("optionArgs").split(";");
					for (String s:args){
						co.addArguments(s);
					}
				}
				driver=new ChromeDriver(co);
			}else if(capabilities.get("browserName").toLowerCase().equals("firefox")){
				System.setProperty("webdriver.gecko.driver", env.get("driverPath"));

				FirefoxOptions fo = new FirefoxOptions();
				for(String s:keys){
					fo.setCapability(s,options.get(s));
				}
				// Set after the options loop, so it overrides any options.marionette value.
				fo.setCapability("marionette",true);
				if (env.get("optionArgs") != null) {
					String[] args = env.get("optionArgs").split(";");
					for (String s : args) {
						fo.addArguments(s);
					}
				}

				driver = new FirefoxDriver(fo);
				// Only the Firefox and Safari branches maximize the window.
				driver.manage().window().maximize();
			}else if (capabilities.get("browserName").toLowerCase().equals("edge")){
				System.setProperty("webdriver.edge.driver", env.get("driverPath"));
				EdgeOptions eo =new EdgeOptions();
				for(String s:keys){
					eo.setCapability(s,options.get(s));
				}
				driver=new EdgeDriver(eo);
			}else if (capabilities.get("browserName").toLowerCase().equals("safari")){
				// No driver binary property is set for Safari.
				SafariOptions so= new SafariOptions();
				for(String s:keys){
					so.setCapability(s,options.get(s));
				}
				driver=new SafariDriver(so);
				driver.manage().window().maximize();
			}
		}else if(testType.toLowerCase().equals("mew")){
			// The setting is read as newCommandTimeOut but sent to Appium as newCommandTimeout.
			dc.setCapability("browserName", capabilities.get("browserName"));
			dc.setCapability("platformName", capabilities.get("platformName"));
			dc.setCapability("platformVersion", capabilities.get("platformVersion"));
			dc.setCapability("deviceName", capabilities.get("deviceName"));
			dc.setCapability("newCommandTimeout", capabilities.get("newCommandTimeOut"));

			if (capabilities.get("platformName").toLowerCase().equals("android")){
				driver = new AndroidDriver<>(new URL(env.get("appiumURL")), dc);
			}else if (capabilities.get("platformName").toLowerCase().equals("ios")){
				driver = new IOSDriver<>(new URL(env.get("appiumURL")), dc);
			}
		}else if(testType.toLowerCase().equals("mobileappinstall")){
			dc.setCapability("platformName", capabilities.get("platformName"));
			dc.setCapability("platformVersion", capabilities.get("platformVersion"));
			dc.setCapability("automationName", capabilities.get("automationName"));
			// The appPath setting is passed as "app", so Appium installs that package on the
			// device.
			dc.setCapability("app", capabilities.get("appPath"));
			dc.setCapability("deviceName", capabilities.get("deviceName"));
			dc.setCapability("newCommandTimeout", capabilities.get("newCommandTimeOut"));
			if (capabilities.get("platformName").toLowerCase().equals("android")){
				driver = new AndroidDriver<>(new URL(env.get("appiumURL")), dc);
			}else if (capabilities.get("platformName").toLowerCase().equals("ios")){
				driver = new IOSDriver<>(new URL(env.get("appiumURL")), dc);
			}
		}else if(testType.toLowerCase().equals("mobileappinstalled")) {
			dc.setCapability("platformName", capabilities.get("platformName"));
			dc.setCapability("platformVersion", capabilities.get("platformVersion"));
			dc.setCapability("automationName", capabilities.get("automationName"));
			dc.setCapability("deviceName", capabilities.get("deviceName"));
			dc.setCapability("newCommandTimeout", capabilities.get("newCommandTimeOut"));

			if (capabilities.get("platformName").toLowerCase().equals("ios")) {
				// The app is already on the device, so it is launched by bundle id on iOS, or by
				// package and activity on Android, instead of an app path.
				dc.setCapability("bundleId",capabilities.get("IOS.BundleId"));
				driver = new IOSDriver<>(new URL(env.get("appiumURL")), dc);
			}
			else if(capabilities.get("platformName").toLowerCase().equals("android")){
				dc.setCapability("appPackage",capabilities.get("Android.AppPackage"));
				dc.setCapability("appActivity",capabilities.get("Android.AppActivity"));

				driver = new AndroidDriver<>(new URL(env.get("appiumURL")), dc);
			}
		}else if (testType.toLowerCase().equals("seleniumgrid")){
			// Only windows, linux, android, ios and mac set a Platform; any other platformName
			// leaves it unset but is still sent as the raw platformName capability.
			dc.setBrowserName(capabilities.get("browserName"));
			if (capabilities.get("platformName").toLowerCase().equals("windows")) {
				dc.setPlatform(Platform.WINDOWS);
			} else if (capabilities.get("platformName").toLowerCase().equals("linux")) {
				dc.setPlatform(Platform.LINUX);
			} else if (capabilities.get("platformName").toLowerCase().equals("android")) {
				dc.setPlatform(Platform.ANDROID);
			} else if (capabilities.get("platformName").toLowerCase().equals("ios")) {
				dc.setPlatform(Platform.IOS);
			} else if (capabilities.get("platformName").toLowerCase().equals("mac")) {
				dc.setPlatform(Platform.MAC);
			}
			// platformVersion is stored through setVersion.
			dc.setVersion(capabilities.get("platformVersion"));
			dc.setCapability("platformName",capabilities.get("platformName"));

			String url = env.get("seleniumGridURL");
			driver = new RemoteWebDriver(new URL(url), dc);

		}else if(testType.toLowerCase().equals("iaas")){
				// Every capability entry is copied unchanged, so the remote endpoint receives
				// exactly the configured keys.
				Set<String> ks = capabilities.keySet();
				for (String s:ks){
					dc.setCapability(s,capabilities.get(s));
				}
				driver = new RemoteWebDriver(new URL(env.get("remoteURL")), dc);
		}
		// implicitWaitSeconds=10 makes element lookups retry for up to 10 seconds; a missing value
		// makes parseInt throw, which getDriver reports as DriverNotInitializedException.
		driver.manage().timeouts().implicitlyWait(Integer.parseInt(env.get("implicitWaitSeconds")), TimeUnit.SECONDS);
		return driver;
	}

	/**
	 * Only testType values "pc" (ignoring case) and "REST" (exact case) are acted on; REST
	 * deliberately leaves the driver null, and anything else just logs.
	 */
	public static WebDriver setDriver() {



		String testType = "";
		String browser = "";

		try {
			if (driver != null) {
				return driver;}
			testType=EnvVariables.getEnvVariables().get("testType");
			browser=EnvVariables.getEnvVariables().get("browser");
			// On Windows the path is built from getSeleniumDriverPathInfo, so C:\w plus this gives
			// C:\w/Central/drivers/chromedriver.exe; on mac and linux it is relative to the
			// working directory.
			String driverPath = "/Central/drivers/";
			if ( testType.trim().equalsIgnoreCase("pc"))
			{
				String operatingSystem = System.getProperty("os.name");
				log.info("######################### SET DRIVER #########################");
				// Only this comparison trims browser, so a padded " firefox" matches neither
				// branch and leaves driver null.
				if (browser.trim().equalsIgnoreCase("chrome"))
				{
					if (operatingSystem.toLowerCase().contains("mac"))
					{System.setProperty("webdriver.chrome.driver", "../.." + driverPath + "chromedriver_mac");}
					else if (operatingSystem.equalsIgnoreCase("linux"))
					{System.setProperty("webdriver.chrome.driver", "../.." + driverPath + "chromedriver_linux");}
					else
					{System.setProperty("webdriver.chrome.driver", getSeleniumDriverPathInfo() + driverPath + "chromedriver.exe");}

					System.setProperty("webdriver.chrome.silentOutput", "true");
					ChromeOptions chromeOptions = new ChromeOptions();
					// Chrome always runs headless in this path, whatever the settings say.
					chromeOptions.addArguments("--headless");
					chromeOptions.addArguments("--enable-logging");
					chromeOptions.addArguments("--disable-gpu");
					chromeOptions.addArguments("--no-sandbox");

					driver = new ChromeDriver(chromeOptions);
				}
				else if (browser.equalsIgnoreCase("firefox"))
				{
				    if (operatingSystem.toLowerCase().contains("mac"))
					{
						System.setProperty("webdriver.gecko.driver","../.." + driverPath + "geckodriver_mac");
					}
					else if (operatingSystem.equalsIgnoreCase("linux"))
					{
						System.setProperty("webdriver.gecko.driver","../.." + driverPath + "geckodriver_linux");
					} else {
						System.setProperty("webdriver.gecko.driver", getSeleniumDriverPathInfo() + driverPath + "geckodriver.exe");
					}
					
					FirefoxOptions firefoxOptions = new FirefoxOptions();
					firefoxOptions.addArguments("start-maximized");
					driver = new FirefoxDriver(firefoxOptions);
				}
			}
			
			else if ( testType.equals("REST"))
			{
				driver = null;
			}
			else
				{log.info("######################### DRIVER NoT Initialised check configuration #########################");}
			
		}

		catch (Exception e) {
			// Wraps any failure, keeping only the cause's message text.
			throw new DriverNotInitializedException("Driver couldn't be initialized: " + e.getMessage());
		}
		return driver;
	}

	public static Boolean driverInitialized() {
		return driver != null;
	}

	public static String getCurrentUrl() {
		return driver.getCurrentUrl();
	}

	/**
	 * Returns an empty string when no session exists.
	 */
	public static String getCurrentTitle() {
		if (!driverInitialized()) {
			return "";
		}
		return driver.getTitle();
	}
	
	/**
	 * Does nothing without a session and ignores the case where no alert is open.
	 */
	public static void closeAlert() {
		if ( driver != null ) {
			try {
				driver.switchTo().alert().accept();
			}
			catch ( NoAlertPresentException exception ) {
			}
		}
	}

	/**
	 * Quits, and quits again when StepUtils.ie() returns true, logging any Exception or Error from
	 * that second call. The finally block clears the field even if the first quit throws.
	 */
	public static void driverQuit() {
		try {
			driver.quit();

			if ( StepUtils.ie() ) {
				try {
					driver.quit();
				}
				catch (Exception | Error e) {
					log.error(e.getMessage() );
				}
			}
		} catch (Exception e) {
			log.error("Error closing driver. You may need to clean up execution machine. error: " + e);
		} finally {
			driver = null;
		}
	}

	/**
	 * Builds a driver through setDriver2 and runs a fixed search-and-click script with the
	 * interaction helpers. It closes and quits wd directly, which leaves the static driver field
	 * set.
	 */
	public static void main(String[] args) throws Exception
	{
		WebDriver wd=setDriver2();
		wd.get("https://www.shop.example");
		Thread.sleep(2000);
		wd.findElement(By.xpath("//html")).sendKeys(Keys.ESCAPE);
		System.out.println(wd.getTitle());
		Wait.secondsUntilElementToBeClickable(By.xpath("//*[@id='search-form']/input"),5);
		TextBoxes.typeTextNEnter(By.xpath("//*[@id='search-form']/input"),"athletic tshirts");
		Wait.secondsUntilElementPresent(By.xpath("//button[@aria-label='Close Promo Drawer']//div[@class='promoDrawer__handlebar__icon']"),5);
		Clicks.clickIfPresent(By.xpath("//button[@aria-label='Close Promo Drawer']//div[@class='promoDrawer__handlebar__icon']"));
		System.out.println(Wait.untilElementPresent(By.xpath("//div[@class='product-card__image-wrapper'][.//img[@class='product-card__image']]")));
		Element.getRandomElement(By.xpath("//div[@class='product-card__image-wrapper'][.//img[@class='product-card__image']]")).click();
		Wait.secondsUntilElementPresent(By.xpath("//button[@aria-label='Close Promo Drawer']//div[@class='promoDrawer__handlebar__icon']"),5);
		wd.close();
		wd.quit();
		}

}
