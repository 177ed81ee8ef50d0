package com.application.aware.safetylink.screens.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.test.core.app.ApplicationProvider;

import com.application.aware.safetylink.ioc.modules.AppModule;
import com.application.aware.safetylink.testing.AppDriver;
import com.application.aware.safetylink.testing.StandIns;

/**
 * Signing in through the login screen against the stand-ins, as the auth tests start.
 */
final class SignIn {

    private SignIn() {
    }

    /** Opens the app, allows the phone id and logs in. */
    static Activity as(AppDriver driver, String login, String password) throws Exception {
        StandIns.start();
        driver.launchLauncher();
        driver.allow();
        return submit(driver, login, password);
    }

    /** Fills the login screen in and presses "Log in"; waits for the next screen or an error. */
    static Activity submit(AppDriver driver, String login, String password) throws Exception {
        driver.type("user_login", login);
        driver.type("user_password", password);
        driver.click("login_button");
        Activity loginScreen = driver.activity();
        for (int i = 0; i < 100 && driver.activity() == loginScreen && driver.find("snackbar_text") == null; i++) {
            driver.waitSeconds(0.1);
        }
        return driver.activity();
    }

    /** Waits up to 10 s for a screen of that type; true once it shows. */
    static boolean reaches(AppDriver driver, Class<? extends Activity> screen) throws Exception {
        for (int i = 0; i < 100 && !screen.isInstance(driver.activity()); i++) {
            driver.waitSeconds(0.1);
        }
        return screen.isInstance(driver.activity());
    }

    static SharedPreferences userData() {
        return ApplicationProvider.<Context>getApplicationContext().getSharedPreferences(AppModule.USER_DATA, Context.MODE_PRIVATE);
    }
}
