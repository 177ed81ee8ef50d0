package com.application.aware.safetylink.bivy.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.application.aware.safetylink.screens.main.MainActivity;
import com.application.aware.safetylink.testing.AppDriver;
import com.application.aware.safetylink.testing.StandIns;


/**
 * The user's steps around the Bivy Stick stand-in, shared by the device tests.
 */
final class Satellite {

    /** The stand-in stick's IMEI. */
    static final String IMEI = "300434060000010";

    private Satellite() {
    }

    /** Waits for that text on screen, in a dialog or the activity. */
    static void untilShown(AppDriver driver, String text, double seconds) throws InterruptedException {
        driver.until(() -> driver.show().contains("\"" + text + "\""), seconds);
    }

    /** Starts the app, on a phone with the stick switched on nearby, and logs in online; the phone then has a GPS fix. */
    static void signIn(AppDriver driver) throws Exception {
        StandIns.start();
        StandIns.installDevice();
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        driver.logIn("worker@example.com");
        driver.until(() -> driver.activity() instanceof MainActivity, 10);
        driver.gpsFix();
    }

    /** Preferences, Connect (Bluetooth granted on the first tap), until the stick's IMEI has been confirmed. */
    static void connectFromPreferences(AppDriver driver) throws Exception {
        driver.menu("action_preferences");
        driver.tap("Connect");
        driver.allow();
        driver.tap("Connect");
        untilShown(driver, "IMEI: " + IMEI, 10);
        driver.waitSeconds(3); // the confirmation closes by itself
    }
}
