/*
 * Click helpers acting through the driver that WebDriverManager.getDriver returns.
 */
package com.talvarel.framework.ui.interactions;

import com.talvarel.framework.ui.runner.WebDriverManager;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

public class Clicks {

    public static void click(By selector) {
        Element.findElement(selector).click();
    }

    /**
     * Clicks the first matching element; does nothing when none matches.
     */
    public static void clickIfPresent(By selector) {
        // findElements gives an empty list instead of throwing when nothing matches, so the check
        // below can skip the click.
        List<WebElement> elements = WebDriverManager.getDriver().findElements(selector);
        if (!elements.isEmpty())
            elements.get(0).click();
    }

}
