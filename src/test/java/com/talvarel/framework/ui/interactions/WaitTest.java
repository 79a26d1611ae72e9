/*
 * Runs the Wait helpers against a local test page in headless Chrome, with a driver built per test
 * from Settings.chrome and quit after it. The waits take a By or a named selector; the asserted
 * ones answer true or false, while attributeChanged is expected to throw TimeoutException when its
 * value never comes.
 */
package com.talvarel.framework.ui.interactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvarel.framework.ui.runner.Settings;
import com.talvarel.framework.ui.runner.WebDriverManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;

public class WaitTest {

    private WebDriver driver;

    @Before
    public void openPage() {
        // The settings must be loaded before getDriver, which builds the driver from them.
        Settings.chrome("pc");
        driver = WebDriverManager.getDriver();
        driver.get(Settings.page("waits.html"));
    }

    @After
    public void quit() {
        WebDriverManager.driverQuit();
    }

    @Test
    public void elementWaits() {
        assertTrue(Wait.untilPresenceOfElementLocated("waits.go"));
        assertTrue(Wait.untilElementPresent(By.id("go")));
        assertTrue(Wait.untilElementToBeClickable("waits.go"));
        assertTrue(Wait.untilElementToBeSelected(By.id("agree")));
        assertTrue(Wait.untilElementSelectionStateToBe(By.id("news"), false));
        assertTrue(Wait.untilNumberOfElementsToBe("waits.item", 3));
        assertTrue(Wait.untilNumberOfElementsToBeLessThan(By.className("item"), 4));
        assertTrue(Wait.untilNumberOfElementsToBeMoreThan(By.className("item"), 2));
        assertTrue(Wait.untilTextToBePresentInElementLocated(By.id("status"), "done"));
        assertTrue(Wait.untilElementNotPresent(By.id("loading")));
    }

    @Test
    public void presentMeansVisibleAndFailedWaitsAnswerFalse() {
        // The hidden element is in the page, so it counts as located but not as present.
        assertTrue(Wait.secondsUntilPresenceOfElementLocated(By.id("hidden"), 1));
        assertFalse(Wait.secondsUntilElementPresent(By.id("hidden"), 1));
        // go stays on the page, so waiting a second for it to go away fails.
        assertFalse(Wait.secondsUntilElementNotPresent(By.id("go"), 1));
    }

    @Test
    public void conditionAndTextWaits() {
        // data-state is set only when loading ends
        Wait.attributeChanged(By.id("status"), "data-state", "d.ne");
        assertTrue(Wait.until(() -> Element.getText(By.id("status")).equals("done")));
        // A condition that never holds gives false once the 1 runs out, not an exception.
        assertFalse(Wait.until(() -> false, 1));
        assertTrue(Wait.untilTextChanged(By.id("status"), "DONE", 5));
        assertTrue(Wait.untilTextPresent("Waits page", 5));
    }

    @Test(expected = TimeoutException.class)
    public void attributeChangedThrowsOnTimeout() {
        Wait.attributeChanged(By.id("status"), "data-state", "never");
    }

    @Test
    public void waitsThatRefreshOrClick() {
        Wait.secondsUntilElementPresentAndClick("waits.go", 5);
        assertEquals("clicked", Element.getText(By.id("go")));

        // later is shown only after a reload, so these waits must refresh to find it; the
        // two-selector form is given title first.
        Wait.untilElementPresentWithRefresh(By.id("later"));
        Wait.untilElementPresentWithRefresh(By.id("title"), By.id("later"));
        assertTrue(Element.findElement(By.id("later")).isDisplayed());
    }

    @Test
    public void refreshAndClickClicksAnElementShownOnlyAfterReload() {
        Wait.untilElementPresentWithRefreshAndClick(By.id("later"), By.id("later"));
        assertEquals("clicked", Element.getText(By.id("later")));
    }

    @Test
    public void pageReadiness() {
        // The empty findElements list confirms loading is gone once forLoading returns.
        Wait.forLoading(By.id("loading"));
        assertTrue(driver.findElements(By.id("loading")).isEmpty());
        assertTrue(Wait.forPageReady("waits"));
        assertTrue(Wait.isPageLoaded());
        assertTrue(Wait.getPageText().contains("Waits page"));
    }

    @Test
    public void pageWithoutItsVerifyElementIsStillReady() {
        // No verify element is defined for page absent, yet it still counts as ready.
        assertTrue(Wait.forPageReady("absent"));
    }
}
