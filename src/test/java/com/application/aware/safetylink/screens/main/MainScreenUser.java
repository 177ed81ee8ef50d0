package com.application.aware.safetylink.screens.main;

import com.application.aware.safetylink.testing.AppDriver;
import com.application.aware.safetylink.testing.StandIns;

/**
 * Takes the user of the main-screen tests to the main screen through the login screen, with a
 * fresh monitoring center, and signs on there as a user does.
 */
final class MainScreenUser {

    private MainScreenUser() {
    }

    static void logIn(AppDriver driver) throws Exception {
        StandIns.start();
        StandIns.startMonitoringCenter();
        driver.logIn("worker@example.com");
        awaitText(driver, "lanneza_state", "Off");
    }

    /** Sets a manual location (there is no GPS fix) and signs on for the default shift. */
    static void signOn(AppDriver driver) throws InterruptedException {
        driver.click("location_layout");
        driver.type("manual_location_input", "Plant room B");
        driver.click("manual_location_save");
        driver.menu("action_sign_on");
        driver.click("signon_confirm_button");
        awaitText(driver, "lanneza_state", "Normal");
    }

    /** Waits up to 70 s for the view to show that text; returns what it shows then. */
    static String awaitText(AppDriver driver, String idName, String text) throws InterruptedException {
        for (int i = 0; i < 700 && !(driver.find(idName) != null && text.equals(driver.text(idName))); i++) {
            driver.waitSeconds(0.1);
        }
        return driver.find(idName) == null ? null : driver.text(idName);
    }
}
