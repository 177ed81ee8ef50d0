/*
 * Covers the login screen on its own, without signing in. It checks what the launcher shows before
 * and after allow(), the field errors, the offline look, and the refill from remembered user data.
 * Each test opens the screen through AppDriver.launchLauncher. The last test writes the user-data
 * preferences first, because the screen reads them when it opens.
 */
package com.application.aware.safetylink.screens.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.application.aware.safetylink.ioc.modules.AppModule;
import com.application.aware.safetylink.testing.AppDriver;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.google.android.material.textfield.TextInputLayout;
import com.orm.util.Crypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    private final AppDriver driver = new AppDriver();

    /**
     * Reads the error a TextInputLayout shows; getError gives null when no error is set, which the
     * tests assert directly.
     */
    private CharSequence error(String layoutId) {
        return ((TextInputLayout) driver.find(layoutId)).getError();
    }

    @Test
    public void launcherShowsLoginWithVersionAndDeviceIdOnceAllowed() {
        assertTrue(driver.launchLauncher() instanceof LoginActivity);
        assertEquals("Version 5.0.140", driver.text("app_version"));
        // Before allow() no device_id view can be found; after it, the view exists and holds a
        // non-empty id.
        assertNull(driver.find("device_id"));

        driver.allow();

        assertFalse(driver.text("device_id").isEmpty());
    }

    @Test
    public void passwordErrorFollowsTheFieldAndEmptyLoginIsRefused() {
        driver.launchLauncher();
        driver.allow();

        // Typing text and then clearing it raises the empty-password error, and one character
        // removes it again, so the error follows the field's content without any submit.
        driver.type("user_password", "secret");
        driver.type("user_password", "");
        assertEquals("Enter your password", error("password_layout"));
        driver.type("user_password", "s");
        assertNull(error("password_layout"));

        // Pressing Log in with an empty login sets the login error on login_layout.
        driver.click("login_button");
        assertEquals("Enter your email address or call sign", error("login_layout"));
    }

    @Test
    public void offlineLookDimsTheFieldsAndOffersBivy() {
        driver.launchLauncher();

        // Going offline disables the login field at half alpha and relabels the button; going back
        // online restores both the field and the "Log in" label.
        driver.network(false);

        View login = driver.find("user_login");
        assertFalse(login.isEnabled());
        assertEquals(0.5f, login.getAlpha(), 0f);
        assertEquals("Connect with Bivy", driver.text("login_button"));

        driver.network(true);
        assertTrue(driver.find("user_login").isEnabled());
        assertEquals("Log in", driver.text("login_button"));
    }

    @Test
    public void rememberedUserIsFilledInFromStoredData() {
        Context context = ApplicationProvider.getApplicationContext();
        // The user data is written before launch: a login, a password encrypted with Crypto for
        // this context, and the logged-out and remember-me flags. The screen must decrypt the
        // password to show secret1.
        context.getSharedPreferences(AppModule.USER_DATA, Context.MODE_PRIVATE).edit()
                .putString(UserOptions.USER_LOGIN, "worker@example.com")
                .putString(UserOptions.USER_PASSWORD, new Crypto(context).encrypt("secret1"))
                .putBoolean(UserOptions.IS_LOGGED_OUT, true)
                .putBoolean(UserOptions.REMEMBER_ME, true)
                .apply();

        driver.launchLauncher();

        assertEquals("worker@example.com", driver.text("user_login"));
        assertEquals("secret1", driver.text("user_password"));
        assertTrue(((android.widget.Checkable) driver.find("remember_switcher")).isChecked());
    }
}
