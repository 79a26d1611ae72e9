/*
 * Browser actions on the shared driver; execJavascript casts it to JavascriptExecutor, so a driver
 * without that interface throws ClassCastException.
 */
package com.talvarel.framework.ui.interactions;

import com.talvarel.framework.ui.runner.WebDriverManager;

import org.openqa.selenium.JavascriptExecutor;

public class Navigate {

    public static void browserRefresh() {
        WebDriverManager.getDriver().navigate().refresh();
    }

    public static Object execJavascript(String script) {
        return ((JavascriptExecutor) WebDriverManager.getDriver()).executeScript(script);
    }

}
