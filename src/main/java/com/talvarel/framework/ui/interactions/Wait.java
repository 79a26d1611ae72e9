/*
 * Static wait helpers for Selenium UI tests. Each one builds a fresh WebDriverWait on the driver
 * from WebDriverManager.getDriver(), with a timeout in seconds that is 30 unless a seconds
 * argument is given. Each String overload turns its selector into a By through Element.element and
 * hands it to the By overload, which does the work. Most helpers catch every exception, the
 * timeout included, log it and return false, so callers must check the boolean. attributeChanged
 * and forPageReady let the timeout escape instead. Other helpers retry after a browser refresh or
 * click once a locator shows, and the page-sync group polls document.readyState and can then check
 * a page's verify element.
 */
package com.talvarel.framework.ui.interactions;

import com.talvarel.framework.ui.runner.WebDriverManager;
import com.talvarel.framework.ui.utils.StepUtils;
import com.talvarel.framework.ui.utils.Utils;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.log4j.Logger;
import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class Wait {

    private static final Logger log = Logger.getLogger(MethodHandles.lookup().lookupClass());
    /**
     * Shared by every caller in the JVM: setWaitDone sets it to true and setWaitRequired sets it
     * back to false.
     */
    private static boolean waitDone = false;

    /**
     * Same as until(condition, 30).
     */
    public static boolean until(BooleanSupplier condition) {
        return until(condition, 30);
    }

    /**
     * Polls the supplier until it returns true or the time runs out, returning true on success and
     * false on timeout or on any other failure. Because the unboxing of seconds happens inside the
     * try, a null seconds also ends up as false.
     */
    public static boolean until(BooleanSupplier condition, Integer seconds) {

        try {
            WebDriverWait wait = new WebDriverWait(WebDriverManager.getDriver(), seconds);
            // The lambda ignores the driver it is given. WebDriverWait ignores NotFoundException
            // by default, so a supplier that throws NoSuchElementException is simply polled again,
            // but any other exception it throws ends the wait early and is reported as false.
            wait.until(d -> condition.getAsBoolean());
        } catch (Exception ex) {
            log.debug("issue in until condition : " + ex.getMessage());
            return false;
        }

        return true;

    }

    public static boolean untilElementNotPresent(String selector) {

        return untilElementNotPresent(Element.element(selector));
    }

    /**
     * Succeeds when no element matches the locator, or when the matching element is not displayed.
     * An element that exists but is hidden therefore counts as gone.
     */
    public static boolean untilElementNotPresent(By selector) {

        try {
            WebDriverWait wait = new WebDriverWait(WebDriverManager.getDriver(), 30);
            wait.until(ExpectedConditions.invisibilityOfElementLocated(selector));
        } catch (Exception ex) {
            log.debug("issue in until an element " + selector.toString() + " no longer present " + ex.getMessage());
            return false;
        }

        return true;

    }

    public static boolean untilPresenceOfElementLocated(String selector) {

        return untilPresenceOfElementLocated(Element.element(selector));
    }

    /**
     * Checks only that an element is in the DOM, not that it is visible. Compare
     * secondsUntilElementPresent, which waits for visibility.
     */
    public static boolean untilPresenceOfElementLocated(By selector) {

        try {
            WebDriverWait wait = new WebDriverWait(WebDriverManager.getDriver(), 30);
            wait.until(ExpectedConditions.presenceOfElementLocated(selector));
        } catch (Exception ex) {
            log.debug("issue in until an element " + selector.toString() + " no longer located " + ex.getMessage());
            return false;
        }

        return true;

    }

    public static boolean untilElementToBeClickable(String selector) {

        return untilElementToBeClickable(Element.element(selector));
    }

    /**
     * Clickable here means the located element is both visible and enabled.
     */
    public static boolean untilElementToBeClickable(By selector) {

        try {
            WebDriverWait wait = new WebDriverWait(WebDriverManager.getDriver(), 30);
            wait.until(ExpectedConditions.elementToBeClickable(selector));
        } catch (Exception ex) {
            log.debug("issue in until an element " + selector.toString() + " no longer clickable " + ex.getMessage());
            return false;
        }

        return true;

    }

    public static boolean untilElementToBeSelected(String selector) {

        return untilElementToBeSelected(Element.element(selector));
    }

    public static boolean untilElementToBeSelected(By selector) {

        try {
            WebDriverWait wait = new WebDriverWait(WebDriverManager.getDriver(), 30);
            wait.until(ExpectedConditions.elementToBeSelected(selector));
        } catch (Exception ex) {
            log.debug("issue in until an element " + selector.toString() + " no longer clickable " + ex.getMessage());
            return false;
        }

        return true;

    }

    public static boolean untilElementSelectionStateToBe(String selector, boolean selected) {

        return untilElementSelectionStateToBe(Element.element(selector), selected);
    }

    /**
     * Passes once the element's selected state equals the selected argument, so false waits for a
     * checkbox or option to be cleared.
     */
    public static boolean untilElementSelectionStateToBe(By selector, boolean selected) {

        try {
            WebDriverWait wait = new WebDriverWait(WebDriverManager.getDriver(), 30);
            wait.until(ExpectedConditions.elementSelectionStateToBe(selector, selected));
        } catch (Exception ex) {
            log.debug("issue in until an element " + selector.toString() + " no longer clickable " + ex.getMessage());
            return false;
        }

        return true;

    }

    public static boolean untilNumberOfElementsToBeLessThan(String selector, int count) {

        return untilNumberOfElementsToBeLessThan(Element.element(selector), count);
    }

    /**
     * Strictly less than: with count 3, the wait passes once 0, 1 or 2 elements match.
     */
    public static boolean untilNumberOfElementsToBeLessThan(By selector, int count) {

        try {
            WebDriverWait wait = new WebDriverWait(WebDriverManager.getDriver(), 30);
            wait.until(ExpectedConditions.numberOfElementsToBeLessThan(selector, count));
        } catch (Exception ex) {
            log.debug("issue in until an element " + selector.toString() + " not less than the count " + ex.getMessage());
            return false;
        }

        return true;

    }

    public static boolean untilNumberOfElementsToBe(String selector, int count) {

        return untilNumberOfElementsToBe(Element.element(selector), count);
    }

    /**
     * Exact match on the number of elements found. A count of 0 passes when nothing matches the
     * locator.
     */
    public static boolean untilNumberOfElementsToBe(By selector, int count) {

        try {
            WebDriverWait wait = new WebDriverWait(WebDriverManager.getDriver(), 30);
            wait.until(ExpectedConditions.numberOfElementsToBe(selector, count));
        } catch (Exception ex) {
            log.debug("issue in until an element " + selector.toString() + " not less than the count " + ex.getMessage());
            return false;
        }

        return true;

    }

    public static boolean untilNumberOfElementsToBeMoreThan(String selector, int count) {

        return untilNumberOfElementsToBeMoreThan(Element.element(selector), count);
    }

    /**
     * Strictly more than: with count 0, the wait passes as soon as one element matches.
     */
    public static boolean untilNumberOfElementsToBeMoreThan(By selector, int count) {

        try {
            WebDriverWait wait = new WebDriverWait(WebDriverManager.getDriver(), 30);
            wait.until(ExpectedConditions.numberOfElementsToBeMoreThan(selector, count));
        } catch (Exception ex) {
            log.debug("issue in until an element " + selector.toString() + " not less than the count " + ex.getMessage());
            return false;
        }

        return true;

    }

    public static boolean untilTextToBePresentInElementLocated(String selector, String textToDisplay) {

        return untilTextToBePresentInElementLocated(Element.element(selector), textToDisplay);
    }

    public static boolean untilTextToBePresentInElementLocated(By selector, String textToDisplay) {

        try {
            WebDriverWait wait = new WebDriverWait(WebDriverManager.getDriver(), 30);
            // The element's visible text must contain textToDisplay, not equal it; for example,
            // "Saved" matches the text "Saved 3 items".
            wait.until(ExpectedConditions.textToBePresentInElementLocated(selector, textToDisplay));
        } catch (Exception ex) {
            log.debug("issue in until an element " + selector.toString() + " not less than the count " + ex.getMessage());
            return false;
        }

        return true;

    }

    public static boolean secondsUntilPresenceOfElementLocated(String selector, int seconds) {

        return secondsUntilPresenceOfElementLocated(Element.element(selector), seconds);
    }

    /**
     * Same as untilPresenceOfElementLocated but with a caller-chosen timeout. With seconds 0, the
     * condition is checked about once before timing out.
     */
    public static boolean secondsUntilPresenceOfElementLocated(By selector, int seconds) {

        try {
            WebDriverWait wait = new WebDriverWait(WebDriverManager.getDriver(), seconds);
            wait.until(ExpectedConditions.presenceOfElementLocated(selector));
        } catch (Exception ex) {
            log.debug("issue in until an element " + selector.toString() + " no longer located " + ex.getMessage());
            return false;
        }

        return true;

    }

    public static boolean secondsUntilElementToBeClickable(String selector, int seconds) {

        return secondsUntilElementToBeClickable(Element.element(selector), seconds);
    }

    public static boolean secondsUntilElementToBeClickable(By selector, int seconds) {

        try {
            WebDriverWait wait = new WebDriverWait(WebDriverManager.getDriver(), seconds);
            wait.until(ExpectedConditions.elementToBeClickable(selector));
        } catch (Exception ex) {
            log.debug("issue in until an element " + selector.toString() + " no longer clickable " + ex.getMessage());
            return false;
        }

        return true;

    }

    public static boolean secondsUntilElementToBeSelected(String selector, int seconds) {

        return secondsUntilElementToBeSelected(Element.element(selector), seconds);
    }

    public static boolean secondsUntilElementToBeSelected(By selector, int seconds) {

        try {
            WebDriverWait wait = new WebDriverWait(WebDriverManager.getDriver(), seconds);
            wait.until(ExpectedConditions.elementToBeSelected(selector));
        } catch (Exception ex) {
            log.debug("issue in until an element " + selector.toString() + " no longer clickable " + ex.getMessage());
            return false;
        }

        return true;

    }

    public static boolean secondsUntilElementSelectionStateToBe(String selector, boolean selected, int seconds) {

        return secondsUntilElementSelectionStateToBe(Element.element(selector), selected, seconds);
    }

    public static boolean secondsUntilElementSelectionStateToBe(By selector, boolean selected, int seconds) {

        try {
            WebDriverWait wait = new WebDriverWait(WebDriverManager.getDriver(), seconds);
            wait.until(ExpectedConditions.elementSelectionStateToBe(selector, selected));
        } catch (Exception ex) {
            log.debug("issue in until an element " + selector.toString() + " no longer clickable " + ex.getMessage());
            return false;
        }

        return true;

    }

    public static boolean secondsUntilNumberOfElementsToBeLessThan(String selector, int count, int seconds) {

        return secondsUntilNumberOfElementsToBeLessThan(Element.element(selector), count, seconds);
    }

    public static boolean secondsUntilNumberOfElementsToBeLessThan(By selector, int count, int seconds) {

        try {
            WebDriverWait wait = new WebDriverWait(WebDriverManager.getDriver(), seconds);
            wait.until(ExpectedConditions.numberOfElementsToBeLessThan(selector, count));
        } catch (Exception ex) {
            log.debug("issue in until an element " + selector.toString() + " not less than the count " + ex.getMessage());
            return false;
        }

        return true;

    }

    public static boolean SecondsUntilNumberOfElementsToBe(String selector, int count, int seconds) {

        return SecondsUntilNumberOfElementsToBe(Element.element(selector), count, seconds);
    }

    /**
     * Seconds-based counterpart of untilNumberOfElementsToBe. It keeps its capitalised name, so
     * callers must spell it that way.
     */
    public static boolean SecondsUntilNumberOfElementsToBe(By selector, int count, int seconds) {

        try {
            WebDriverWait wait = new WebDriverWait(WebDriverManager.getDriver(), seconds);
            wait.until(ExpectedConditions.numberOfElementsToBe(selector, count));
        } catch (Exception ex) {
            log.debug("issue in until an element " + selector.toString() + " not less than the count " + ex.getMessage());
            return false;
        }

        return true;

    }

    public static boolean secondsUntilNumberOfElementsToBeMoreThan(String selector, int count, int seconds) {

        return secondsUntilNumberOfElementsToBeMoreThan(Element.element(selector), count, seconds);
    }

    public static boolean secondsUntilNumberOfElementsToBeMoreThan(By selector, int count, int seconds) {

        try {
            WebDriverWait wait = new WebDriverWait(WebDriverManager.getDriver(), seconds);
            wait.until(ExpectedConditions.numberOfElementsToBeMoreThan(selector, count));
        } catch (Exception ex) {
            log.debug("issue in until an element " + selector.toString() + " not less than the count " + ex.getMessage());
            return false;
        }

        return true;

    }

    public static boolean secondsUntilTextToBePresentInElementLocated(String selector, String textToDisplay, int seconds) {

        return secondsUntilTextToBePresentInElementLocated(Element.element(selector), textToDisplay, seconds);
    }

    public static boolean secondsUntilTextToBePresentInElementLocated(By selector, String textToDisplay, int seconds) {

        try {
            WebDriverWait wait = new WebDriverWait(WebDriverManager.getDriver(), seconds);
            wait.until(ExpectedConditions.textToBePresentInElementLocated(selector, textToDisplay));
        } catch (Exception ex) {
            log.debug("issue in until an element " + selector.toString() + " not less than the count " + ex.getMessage());
            return false;
        }

        return true;

    }

    /**
     * Waits on elements that were already found, not on a locator. Elements that have been removed
     * from the DOM (stale) count as invisible, so a list whose elements are all gone or hidden
     * passes. An empty list passes at once.
     */
    public static boolean untilElementNotPresent(List<WebElement> list) {

        try {
            WebDriverWait wait = new WebDriverWait(WebDriverManager.getDriver(), 30);
            wait.until(ExpectedConditions.invisibilityOfAllElements(list));
        } catch (Exception ex) {
            log.debug("Unable to ensure if elements are no longer present due to " + ex.getMessage());
            return false;
        }

        return true;

    }

    /**
     * Wraps one element in a list so the list overload does the waiting.
     */
    public static boolean untilElementNotPresent(WebElement el) {

        List<WebElement> list = new ArrayList<WebElement>();
        list.add(el);
        return untilElementNotPresent(list);

    }

    public static boolean untilTextChanged(String selector, String expectedText, int waitTime) {
        // A zero waitTime means the 30-second default. A negative value is passed on unchanged.
        if (waitTime == 0)
            waitTime = 30;
        return untilTextChanged(Element.element(selector), expectedText, waitTime);
    }

    /**
     * Despite the name, this waits until the element's text equals expectedText, ignoring case. It
     * does not detect a change away from an earlier value. For example, "DONE" matches
     * expectedText "done".
     */
    public static boolean untilTextChanged(By selector, String expectedText, int waitTime) {

        if (waitTime == 0)
            waitTime = 30;
        // Element.getText is called again on every poll, so the element is looked up fresh each
        // time the condition is checked.
        return until(() -> (Element.getText(selector).equalsIgnoreCase(expectedText)), waitTime);

    }

    /**
     * Waits for the text to be present on the page for given amount of seconds and returns boolean status as per result
     * @param text
     * @param waitTime
     * @return boolean status of text present or not
     */
    public static boolean untilTextPresent(String text, int waitTime) {

        if (waitTime == 0)
            waitTime = 30;
        // Searches the raw page source, so the match is case-sensitive and can also hit text
        // inside markup, attributes or scripts, not just visible text.
        return until(() -> WebDriverManager.getDriver().getPageSource().contains(text), waitTime);

    }

    /**
     * Waits for the element to be visible, then clicks it.
     */
    public static void secondsUntilElementPresentAndClick(String selector, int waitSeconds) {

        By elClick = Element.element(selector);
        // The boolean result is ignored, so the click is tried even when the wait timed out.
        secondsUntilElementPresent(elClick, waitSeconds);
        Clicks.click(elClick);

    }

    /**
     * Waits for visibility, not mere DOM presence, because it goes through
     * secondsUntilElementPresent.
     */
    public static boolean untilElementPresent(String selector) {
        return secondsUntilElementPresent(Element.element(selector), 30);
    }

    public static boolean untilElementPresent(By selector) {
        return secondsUntilElementPresent(selector, 30);
    }

    public static boolean secondsUntilElementPresent(String selector, int seconds) {
        return secondsUntilElementPresent(Element.element(selector), seconds);
    }

    public static boolean secondsUntilElementPresent(By selector, int seconds) {

        // A null locator, for example when Element.element could not resolve a name, returns false
        // at once without waiting.
        if (selector == null)
            return false;

        try {
            WebDriverWait wait = new WebDriverWait(WebDriverManager.getDriver(), seconds);
            wait.until(ExpectedConditions.visibilityOfElementLocated(selector));
        } catch (NoSuchElementException e) {
            log.warn("Cannot locate an element using " + selector);
            return false;
        } catch (Exception e) {
            // Cuts off the part of the Selenium exception message from "Build info" onward, so the
            // warning keeps only the leading cause.
            String errorMessage = (e.getMessage().contains("Build info")) ? e.getMessage().split("Build info")[0] : e.getMessage();

            log.warn("issue in waiting for element due to : " + errorMessage);
            // At debug level, logs the call chain that Utils builds for this method name, joined
            // with newline-tab separators, so a failed wait can be traced back to the step that
            // asked for it.
            log.debug(Utils.listToString(Utils.getCallFromFunction("secondsUntilElementPresent"), "\n\t ", null) + ": " + selector.toString());
            return false;
        }

        return true;

    }

    public static boolean secondsUntilElementNotPresent(String selector, int seconds) {
        return secondsUntilElementNotPresent(Element.element(selector), seconds);
    }

    /**
     * Uses the same invisibility check as untilElementNotPresent(By), with a caller-chosen timeout
     * and a null guard. Failures are logged as warnings, not debug messages.
     */
    public static boolean secondsUntilElementNotPresent(By selector, int seconds) {

        if (selector == null)
            return false;

        try {
            WebDriverWait wait = new WebDriverWait(WebDriverManager.getDriver(), seconds);
            wait.until(ExpectedConditions.invisibilityOfElementLocated(selector));
        } catch (Exception e) {
            String errorMessage = (e.getMessage().contains("Build info")) ? e.getMessage().split("Build info")[0] : e.getMessage();

            log.warn(String.format("issue in waiting for element %s to not be present : %s ", selector.toString(), errorMessage));
            return false;
        }

        return true;

    }

    /**
     * Up to two waits of 30 seconds for visibility. After each failed wait the browser is
     * refreshed, including after the second, so the worst case is about 60 seconds plus two
     * reloads. The caller gets no result and must check again if it needs to know.
     */
    public static void untilElementPresentWithRefresh(By selector) {
        try {
            // Any exception, for example from the refresh, ends the attempts early; it is logged
            // and then swallowed.
            for (int i = 0; i < 2; i++) {
                if (secondsUntilElementPresent(selector, 30))
                    return;
                Navigate.browserRefresh();
            }
            return;
        } catch (Exception ex) {
            log.warn("error in locating element with selector: " + selector + " : " + ex.getMessage());
        }

    }

    /**
     * Waits for el1 and then for el2, in that order. Each gets at most two 30-second visibility
     * waits with one refresh between them. el2 is still waited for even if el1 never appeared.
     */
    public static void untilElementPresentWithRefresh(By el1, By el2) {

        try {
            int cnt = 0;
            // The post-increment bounds the retries. On the first failure cnt is 0, the check 0 <
            // 1 passes, cnt becomes 1 and the page is refreshed. On the second failure 1 < 1 is
            // false, so the loop stops without a second refresh.
            while (!untilElementPresent(el1) && cnt++ < 1) {
                Navigate.browserRefresh();
            }
            // The counter is reset so el2 gets its own single refresh.
            cnt = 0;

            while (!untilElementPresent(el2) && cnt++ < 1) {
                Navigate.browserRefresh();
            }
        } catch (Exception ex) {
            log.warn(String.format("Elements %s and %s are not present with error message : %s", el1.toString(), el2.toString(), ex.getMessage()));

        }

    }

    /**
     * Waits on one locator but clicks a different one, which lets a page marker gate a click on a
     * separate control. If Clicks.click throws, the exception is caught below and the method
     * returns without a refresh or a retry.
     */
    public static void untilElementPresentWithRefreshAndClick(By waitFor, By toClick) {

        log.debug("wait for element: " + waitFor.toString() + " and click element: " + toClick.toString());
        try {
            // Two attempts of 30 seconds each with a refresh after every failure, as in
            // untilElementPresentWithRefresh; gives up silently when both fail.
            for (int i = 0; i < 2; i++) {
                if (secondsUntilElementPresent(waitFor, 30)) {
                    Clicks.click(toClick);
                    return;
                }
                Navigate.browserRefresh();
            }
        } catch (Exception e) {
            log.warn("error in click element with refresh due to : " + e.getMessage());
        }

    }

    public static void attributeChanged(String selector, String attr, String expectedValue) {
        attributeChanged(Element.element(selector), attr, expectedValue);
    }

    public static void attributeChanged(By selector, String attr, String expectedValue) {
        // The element is looked up once, before the wait starts. If the page then replaces it,
        // getAttribute throws a stale-element exception that ends the wait instead of finding the
        // element again.
        attributeChanged(Element.findElement(selector), attr, expectedValue);
    }

    /**
     * Polls the element's attribute for up to 30 seconds until it matches. Unlike the boolean
     * helpers, nothing is caught here, so a timeout reaches the caller as a TimeoutException.
     */
    public static void attributeChanged(WebElement element, String attr, String expectedValue) {

        WebDriverWait wait = new WebDriverWait(WebDriverManager.getDriver(), 30);
        wait.until(new ExpectedCondition<Boolean>() {
            private WebElement element;
            private String attr;
            private String expectedValue;

            // Copies the outer parameters into the anonymous condition's own fields and returns
            // it, so the instance can be built and handed to wait.until in one expression.
            private ExpectedCondition<Boolean> init(WebElement element, String attr, String expectedValue) {
                this.element = element;
                this.attr = attr;
                this.expectedValue = expectedValue;
                return this;
            }

            @Override
            public Boolean apply(WebDriver driver) {
                String value = element.getAttribute(attr);
                log.debug("wait: init = (" + expectedValue + "), enabled = (" + value + ")");
                // expectedValue is treated as a regular expression, so characters like "." or "("
                // must be escaped. An attribute that is still absent is polled again.
                return value != null && value.matches(expectedValue);
            }

        }.init(element, attr, expectedValue));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Page sync / ready methods
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void forPageReady() {
        // Waits only for document readiness and skips the page verify-element check.
        forPageReady(null);
    }

    /**
     * Together with setWaitRequired, the only writer of the shared waitDone flag.
     */
    public static void setWaitDone() {
        waitDone = true;
    }

    public static void setWaitRequired() {
        waitDone = false;
    }

    /**
     * Block until document.readyState matches the regex "complete|loaded|interactive"
     * 
     * @param pageName,
     *            name of the page to validate verify_page element against, null will not verify UI
     */
    public static boolean forPageReady(String pageName) {

        // The same 30 seconds also bounds the later verify-element wait, so a full call can block
        // for about 60 seconds.
        int waitTime = 30;

        // Timeout after 30 seconds will be thrown
        try {
            new WebDriverWait(WebDriverManager.getDriver(), waitTime)
                    .until((wDriver) -> {
                        try {

                            // On Safari each poll first sleeps 200 ms before the ready checks run.
                            if (StepUtils.safari()) {
                                Utils.threadSleep(200, null);
                            }

                            // The page counts as ready only when both checks pass. With
                            // animationDone fixed at true, this comes down to isPageLoaded.
                            return animationDone() && isPageLoaded();

                        } catch (Exception e1) {
                            // Swallowed so the wait keeps polling until it times out
                            if (!StepUtils.ie() && !StepUtils.safari()) {
                                log.debug("Exception while checking for page ready : " + e1.getMessage());
                            }
                            return false;
                        }
                    });
        } catch (Exception e) {
            // Any exception that escapes the wait, including the timeout, is rethrown. Only an
            // InterruptedException would be logged and swallowed.
            if (e instanceof InterruptedException) {
                log.warn("Interrupted during sleep: " + e);
            } else {
                throw e;
            }
        }

        // Page verification only logs. A verify element that never becomes visible produces a
        // warning, and the method still returns true.
        if (pageName != null) {

            // Looks up the locator named pageName followed by ".verify_page" through
            // Element.element. A null result means the page defines no such element.
            By verifyElement = Element.element(pageName + ".verify_page");
            if (verifyElement != null) {
                if (!untilElementPresent(verifyElement))
                    log.warn("element " + verifyElement + " not on page " + pageName);
            } else
                log.debug("page does not have element to validate page");

        } else
            log.debug("No page name provided");

        return true;

    }

    /**
     * Always returns true, so it never holds back forPageReady.
     */
    public static boolean animationDone() {

        return true;

    }

    /**
     * @return true if the full page has loaded
     */
    public static boolean isPageLoaded() {

        // If the script returned null, the match below would throw; inside forPageReady's poll
        // that exception is caught and the check is simply repeated.
        String state = (String) Navigate.execJavascript("return document.readyState;");
        log.trace("document ready state : " + state);

        // The whole value must match one of the three words. "interactive" is accepted, so this
        // returns true once the document has been parsed, before subresources such as images may
        // have finished loading.
        return state.matches("complete|loaded|interactive");

    }

    public static void forLoading(String selector) {

        forLoading(Element.element(selector));
    }

    /**
     * Waits for a loading indicator to appear and then to disappear, up to 30 seconds for each
     * step, and ignores both results. For example, a spinner that shows after 2 s and hides at 5 s
     * makes this return at about 5 s. If the spinner never shows, the first step uses the full 30
     * s, and the second step returns at once if the locator stays hidden or absent.
     */
    public static void forLoading(By selector) {

        log.trace("selector used to verify for loading : " + selector);

        untilElementPresent(selector);
        // This must run after the appear step: run first, it would pass at once, before the
        // indicator had shown.
        untilElementNotPresent(selector);

    }

    public static String getPageText() {

        try {
            // textContent includes text from hidden nodes and script elements, not just what is
            // rendered on screen.
            return Navigate.execJavascript("return document.body.textContent").toString();
        } catch (Exception ex) {
            // Any failure, such as a null script result or a missing body, gives an empty string,
            // so callers cannot tell a blank page from an error.
            return "";
        }
    }

    /**
     * Always returns true.
     */
    public static boolean ajaxDone() {

        return true;

    }

}
