/*
 * Checks named selectors against the waits page file in the test resources: known names give the
 * expected By, and an unknown page, element or kind gives null.
 */
package com.talvarel.framework.ui.interactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.openqa.selenium.By;

public class ElementTest {

    @Test
    public void resolvesNamedSelectorsFromPageFiles() {
        assertEquals(By.id("title"), Element.element("waits.verify_page"));
        assertEquals(By.cssSelector("input:checked"), Element.element("waits.checked"));
    }

    @Test
    public void unknownPageElementOrKindGivesNullAndFailedWait() {
        assertNull(Element.element("nopage.verify_page"));
        assertNull(Element.element("waits.nothing"));
        assertNull(Element.element("absent.pixel"));
        // A name that resolves to null makes the timed wait answer false.
        assertFalse(Wait.secondsUntilElementPresent("waits.nothing", 1));
    }
}
