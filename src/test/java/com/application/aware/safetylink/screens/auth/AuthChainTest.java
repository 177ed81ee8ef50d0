/*
 * Drives sign-in through the SignIn helpers and checks what follows the login screen. A call-sign
 * login walks the terms, profile and escalation pages in order, back logs the user out, and a
 * phone id not seen before is registered. Each test builds its own AppDriver. Assertions read
 * either the toolbar title or the user-data preferences that SignIn.userData() opens.
 */
package com.application.aware.safetylink.screens.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import com.application.aware.safetylink.screens.main.MainActivity;
import com.application.aware.safetylink.testing.AppDriver;
import com.application.aware.safetylink.utils.configuration.UserOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthChainTest {

    private final AppDriver driver = new AppDriver();

    /**
     * Reads the toolbar title view that each chain page sets; the call-sign test uses it to tell
     * the terms, profile and escalation pages apart.
     */
    private String title() {
        return driver.text("toolbar_title");
    }

    @Test
    public void callSignLoginWalksTermsProfileAndEscalationsToTheNextPage() throws Exception {
        assertTrue(SignIn.as(driver, "UNIT7", "") instanceof AuthChainActivity);
        assertEquals("Terms of Use", title());

        driver.click("accept_term_of_use");
        assertEquals("User Info", title());
        driver.await("profile_save", 10);
        // The profile title can fill in after the save button shows, so this polls up to 100 times
        // at 0.1 s (about 10 s) until the field is non-empty; the assert below fails if the loop
        // ran out.
        for (int i = 0; i < 100 && driver.text("profile_title").isEmpty(); i++) {
            driver.waitSeconds(0.1);
        }
        assertEquals("Patrol", driver.text("profile_title"));
        driver.type("profile_title", "Night patrol");
        driver.click("profile_save");
        driver.await("button_save", 10);
        assertEquals("Escalation contacts", title());

        driver.click("button_save");
        assertTrue(SignIn.reaches(driver, MainActivity.class));
    }

    @Test
    public void backLogsOutToTheLoginScreenAndAcceptedTermsAreNotAskedAgain() throws Exception {
        SignIn.as(driver, "UNIT7", "");
        driver.click("accept_term_of_use");

        // Back is pressed on the User Info page, reached by accepting the terms; the checks below
        // read the logged-out flags and the cleared login from user data.
        driver.back();

        assertTrue(driver.activity() instanceof LoginActivity);
        assertTrue(SignIn.userData().getBoolean(UserOptions.IS_LOGGED_OUT, false));
        assertFalse(SignIn.userData().getBoolean(UserOptions.IS_LOGGED_IN, true));
        assertNull(SignIn.userData().getString(UserOptions.USER_LOGIN, null));

        // Logging in again with the same call sign leaves the login screen, and no terms button is
        // found, so the earlier acceptance outlived the logout.
        assertFalse(SignIn.submit(driver, "UNIT7", "") instanceof LoginActivity);
        assertNull(driver.find("accept_term_of_use"));
    }

    @Test
    public void aNewPhoneIsRegisteredBeforeTheMainScreen() throws Exception {
        // A fresh ANDROID_ID, taken from the nanosecond clock in hex, makes the phone unknown, so
        // this login must pass through registration; IS_DEVICE_ACTIVATED below records that it
        // did.
        Settings.Secure.putString(ApplicationProvider.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));

        assertTrue(SignIn.as(driver, "worker@example.com", "Safe-Work-1") instanceof MainActivity);
        assertTrue(SignIn.userData().getBoolean(UserOptions.IS_DEVICE_ACTIVATED, false));
    }
}
