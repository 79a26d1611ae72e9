/*
 * Types into a text box and submits: clearing first stops the text being appended, and ENTER is
 * sent after it.
 */
package com.talvarel.framework.ui.interactions;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;

public class TextBoxes {

    public static void typeTextNEnter(By selector, String text) {
        WebElement textBox = Element.findElement(selector);
        textBox.clear();
        textBox.sendKeys(text, Keys.ENTER);
    }

}
