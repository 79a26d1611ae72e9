/*
 * Turns named selectors into By locators and finds elements on the driver from
 * WebDriverManager.getDriver; element rereads the page's properties file on every call.
 */
package com.talvarel.framework.ui.interactions;

import com.talvarel.framework.ui.runner.WebDriverManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import org.apache.log4j.Logger;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

public class Element {

    private static final Logger log = Logger.getLogger(Element.class);

    /**
     * Resolves a named selector "page.element" from the classpath file elements/page.properties,
     * whose entries read element=kind:locator.
     *
     * @return the selector, or null when the page, the element or the kind is unknown
     */
    public static By element(String name) {

        // For "waits.go" dot is 5, giving page "waits" and key "go"; with no dot, dot is -1, the
        // page name is empty and the whole name is the key.
        int dot = name.lastIndexOf('.');
        String pageName = name.substring(0, Math.max(dot, 0));
        Properties page = new Properties();
        try (InputStream in = Element.class.getResourceAsStream("/elements/" + pageName + ".properties")) {
            // A missing resource comes back null and leaves the Properties empty, so the lookup
            // hits the default case.
            if (in != null)
                page.load(in);
        } catch (IOException e) {
            log.warn("Cannot read elements of page " + pageName + ": " + e.getMessage());
        }

        // Limit 2 keeps colons inside the locator, so "css:input:checked" splits into css and
        // input:checked; an unknown key gives a one-element array, and value[1] is read only in
        // matched cases.
        String[] value = page.getProperty(name.substring(dot + 1), "").split(":", 2);
        switch (value[0]) {
            case "id": return By.id(value[1]);
            case "name": return By.name(value[1]);
            case "className": return By.className(value[1]);
            case "tagName": return By.tagName(value[1]);
            case "css": return By.cssSelector(value[1]);
            case "xpath": return By.xpath(value[1]);
            case "linkText": return By.linkText(value[1]);
            case "partialLinkText": return By.partialLinkText(value[1]);
            default:
                log.warn("No element " + name + " in elements/" + pageName + ".properties");
                return null;
        }
    }

    public static WebElement findElement(By selector) {
        return WebDriverManager.getDriver().findElement(selector);
    }

    public static String getText(By selector) {
        return findElement(selector).getText();
    }

    public static WebElement getRandomElement(By selector) {
        List<WebElement> elements = WebDriverManager.getDriver().findElements(selector);
        // nextInt throws when nothing matches, since its bound must be positive.
        return elements.get(new Random().nextInt(elements.size()));
    }

}
