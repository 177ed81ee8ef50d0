/*
 * Drives the app's screens under Robolectric through AppDriver to check how the Bivy Stick
 * satellite device is connected, registered and used. Helpers either sign in or start a fresh
 * install; each test then steers the UI by view ids and on-screen texts and switches the network
 * and the stick on and off. Results are checked in several places: what the screens show, what
 * BivyShared stored, the state MonitoringCenter holds for this phone's DeviceUID, and the messages
 * BivyStick recorded. Long waits such as a scan's fifty seconds are reached by idling the main
 * looper's simulated clock instead of waiting for real.
 */
package com.application.aware.safetylink.bivy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.application.aware.safetylink.bivy.app.utils.BivyShared;
import com.application.aware.safetylink.core.common.DeviceUID;
import com.application.aware.safetylink.screens.auth.LoginActivity;
import com.application.aware.safetylink.screens.main.MainActivity;
import com.application.aware.safetylink.testing.AppDriver;
import com.application.aware.safetylink.testing.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import backend.monitor.MonitoringCenter;
import device.BivyStick;

/**
 * The Bivy Stick jobs through the screens, with the stick stand-in, the satellite gateway and the
 * monitoring-center stand-in: connecting and disconnecting, registration, offline login, the
 * battery and signal bars, actions sent over satellite and their confirmations, operator messages.
 */
@RunWith(RobolectricTestRunner.class)
public class BivyDeviceTest {

    /**
     * Not final, because aRegisteredStickLogsInOffline replaces it to drive a second launch of the
     * app.
     */
    private AppDriver driver = new AppDriver();
    private final Context app = ApplicationProvider.getApplicationContext();

    /**
     * Returns false both when no view has the id and when the view is INVISIBLE or GONE, so
     * assertFalse(visible(...)) passes in either case.
     */
    private boolean visible(String id) {
        View view = driver.find(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the center's record keyed by this phone's DeviceUID, the same key the tests pass when
     * they set or check the center.
     */
    private MonitoringCenter.State centerState() {
        return MonitoringCenter.device(new DeviceUID(app).DeviceId).state;
    }

    /** Signed in, the stick connected from the preferences, back on the main screen with the network off. */
    private void offlineWithTheStick() throws Exception {
        Satellite.signIn(driver);
        MonitoringCenter.setDisabled(new DeviceUID(app).DeviceId, false); // no shift left from an earlier test
        Satellite.connectFromPreferences(driver);
        // The network goes off only after the stick has been connected from the preferences. The
        // test offlineAnUnregisteredStickIsDisconnectedFromThePreferences expects an offline
        // connect to be refused.
        driver.back();
        driver.network(false);
    }

    /** A fresh phone with the stick nearby, switched on or off, offline: "Connect with Bivy" on the login screen, Bluetooth allowed. */
    private void connectWithBivyAtLogin(boolean stickOn) throws Exception {
        // Starts from a fresh install instead of signing in, so the login screen is the first
        // thing the test acts on.
        StandIns.start();
        StandIns.installDevice();
        BivyStick.setOn(stickOn);
        driver.launchLauncher();
        driver.allow();
        driver.network(false);
        // The first click can stop at a permission request, as the connect-permission test shows;
        // allow answers it and the second click then connects.
        driver.click("login_button");
        driver.allow();
        driver.click("login_button");
    }

    @Test
    public void connectFromPreferencesRegistersTheStickShowsItsBarsAndDisconnectClearsThem() throws Exception {
        Satellite.signIn(driver);
        Satellite.connectFromPreferences(driver);
        assertEquals(Satellite.IMEI, BivyShared.getRegisteredBivyImei(app));
        driver.back();
        // range4 visible while range5 is not pins the signal display to exactly four bars.
        driver.until(() -> visible("range4") && !visible("range5"), 5);
        assertEquals("100%", driver.text("batteryPercentage"));

        driver.menu("action_preferences");
        driver.tap("Disconnect Bivy");
        // The preferences entry going back to Connect is the sign that the disconnect took effect.
        Satellite.untilShown(driver, "Connect", 5);
        driver.back();
        assertFalse(visible("batteryLayout"));
        assertFalse(visible("rangeLayout"));
    }

    @Test
    public void theMainScreenShowsTheStickGoingAwayAndComingBack() throws Exception {
        Satellite.signIn(driver);
        Satellite.connectFromPreferences(driver);
        driver.back();

        // device(false) takes the stick away while the app runs; the disconnect dialog must appear
        // and both bars must hide.
        driver.device(false);
        Satellite.untilShown(driver, "Bivy Disconnected!\n\nBriefly press the Bivy Power Button to reconnect.", 5);
        assertFalse(visible("batteryLayout"));
        assertFalse(visible("rangeLayout"));

        driver.waitSeconds(3);
        driver.device(true);
        // On reconnect the IMEI text appears again, and the battery bar must return within the
        // limit.
        Satellite.untilShown(driver, "IMEI: " + Satellite.IMEI, 10);
        driver.until(() -> visible("batteryLayout"), 5);
    }

    @Test
    public void aStickThatDoesNotAnswerAtLoginAsksForItsPowerButton() throws Exception {
        connectWithBivyAtLogin(false);
        Satellite.untilShown(driver, "Please wait... trying to connect bivy", 2);

        // Idles the simulated main looper for 50 seconds, so the connect attempt can time out
        // without real waiting; settle runs before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        driver.settle();
        Satellite.untilShown(driver, "Press the Bivy device's power button once and try connecting again", 2);
        // The waiting text must be gone, not merely joined by the new prompt.
        assertFalse(driver.show().contains("trying to connect bivy"));
    }

    @Test
    public void atLoginWithoutTheConnectPermissionTheAppAsksForItBeforeConnecting() throws Exception {
        StandIns.start();
        StandIns.installDevice();
        driver.launchLauncher();
        driver.allow();
        driver.network(false);
        // Only the scan permission is granted, so the connect permission is still denied. The test
        // expects no connect attempt and a permission request that names BLUETOOTH_CONNECT.
        shadowOf((Application) app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        driver.click("login_button");
        assertFalse(driver.show().contains("trying to connect bivy"));
        assertTrue(Arrays.asList(shadowOf(driver.activity()).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.BLUETOOTH_CONNECT));
    }

    @Test
    public void aScanStartedSoonAfterAnEarlierOneConnectedRunsItsOwnFiftySeconds() throws Exception {
        Satellite.signIn(driver);
        // Recorded before the first scan starts, so firstScan + 53000 marks 53 s after that scan
        // however long the later steps take.
        long firstScan = SystemClock.uptimeMillis();
        Satellite.connectFromPreferences(driver);
        driver.tap("Disconnect Bivy");
        Satellite.untilShown(driver, "Connect", 5);
        driver.waitSeconds(3); // the confirmation closes by itself
        // The stick is switched off, so the second scan cannot end early by connecting.
        driver.device(false);
        driver.tap("Connect");
        Satellite.untilShown(driver, "Please wait... trying to connect bivy", 2);

        // Past the first scan's 50 s, within the second's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(firstScan + 53000 - SystemClock.uptimeMillis()));
        // Example: firstScan is 1000 ms and the second scan starts near 9000 ms, so the idle
        // brings the clock to 54000. The first scan's 50 s ended at 51000 and the second's end
        // near 59000, so the power-button prompt must not show yet.
        driver.settle();
        assertFalse(driver.show().contains("Press the Bivy device's power button"));
        assertTrue(driver.show().contains("trying to connect bivy"));
    }

    @Test
    public void anUnregisteredStickIsRefusedAtLogin() throws Exception {
        connectWithBivyAtLogin(true);
        Satellite.untilShown(driver, "The Bivy is not registered yet. To register the device, simply connect when the internet is available.", 10);
        driver.waitSeconds(3);
        // After the refusal message, the app must still be on the login screen and the stick must
        // not be connected.
        assertTrue(driver.activity() instanceof LoginActivity);
        assertFalse(BivyConnection.getObject().isBivyConnected());
    }

    @Test
    public void aRegisteredStickLogsInOffline() throws Exception {
        Satellite.signIn(driver);
        Satellite.connectFromPreferences(driver);

        // A new AppDriver without a network stands for the app starting again; login can then
        // succeed only through the IMEI registered during the first run.
        driver = new AppDriver(); // the app starts again, without a network
        driver.network(false);
        driver.launchLauncher();
        driver.click("login_button");
        Satellite.untilShown(driver, "IMEI: " + Satellite.IMEI, 10);
        driver.until(() -> driver.activity() instanceof MainActivity, 10);
    }

    @Test
    public void signOnAndCheckInWithAManualLocationGoOverTheStickAndTheWaitingIconShowsUntilTheCenterConfirms() throws Exception {
        offlineWithTheStick();
        driver.menu("action_sign_on");
        driver.click("manual_location_chosed_layout");
        driver.type("manual_location_input", "Ridge");
        driver.click("manual_location_save");
        driver.click("signon_confirm_button");
        Satellite.untilShown(driver, "Signing On..", 2);
        // While the sign-on waits for the center's confirmation, the main screen must show
        // waiting_bivy_msg_icon; the center already records ON at this point.
        driver.until(() -> driver.activity() instanceof MainActivity && visible("waiting_bivy_msg_icon"), 5);
        assertEquals(MonitoringCenter.State.ON, centerState());

        Satellite.untilShown(driver, "Sign On Confirmed", 8);
        // The confirmation clears the waiting icon and sets the state text to Normal.
        assertFalse(visible("waiting_bivy_msg_icon"));
        assertEquals("Normal", driver.text("lanneza_state"));

        driver.waitSeconds(3); // the confirmation closes by itself
        driver.click("checkin_layout");
        driver.until(() -> visible("waiting_bivy_msg_icon"), 5);
        Satellite.untilShown(driver, "Check In Confirmed", 10);
        assertFalse(visible("waiting_bivy_msg_icon"));
        // The typed location Ridge must reach the center's record even though the check-in went
        // over the stick.
        assertEquals("Ridge", MonitoringCenter.device(new DeviceUID(app).DeviceId).manualLocation);
    }

    @Test
    public void withTheNetworkOnActionsGoOverTheInternetThoughTheStickIsConnected() throws Exception {
        Satellite.signIn(driver);
        MonitoringCenter.setDisabled(new DeviceUID(app).DeviceId, false);
        Satellite.connectFromPreferences(driver);
        driver.back();
        driver.menu("action_sign_on");
        driver.click("signon_confirm_button");
        driver.until(() -> centerState() == MonitoringCenter.State.ON, 10);
        // An empty list of stick messages shows that the sign-on went over the internet.
        assertTrue(BivyStick.sentMessages().isEmpty());
    }

    @Test
    public void hazardEmergencyAndOperatorMessagesGoOverTheStick() throws Exception {
        offlineWithTheStick();
        driver.menu("action_sign_on");
        driver.click("signon_confirm_button");
        Satellite.untilShown(driver, "Sign On Confirmed", 15);

        driver.tap("Hazard");
        driver.click("comment_layout");
        driver.click("add_comment");
        driver.type("add_row_input", "Ladder work");
        driver.click("button1");
        driver.click("comment_done_button");
        driver.click("button_hazard");
        Satellite.untilShown(driver, "Hazard Confirmed", 10);
        assertEquals(MonitoringCenter.State.HAZARD, centerState());
        assertEquals("Hazard", driver.text("lanneza_state"));

        driver.tap("Emergency");
        driver.click("button_emergency");
        Satellite.untilShown(driver, "Emergency Confirmed", 10);
        assertEquals(MonitoringCenter.State.EMERGENCY, centerState());
        // Three messages went over the stick in this test: the sign-on, the hazard and the
        // emergency.
        assertEquals(3, BivyStick.sentMessages().size());

        // A text that is not in the center's format is delivered first; the operator's text must
        // still appear afterwards with its quotes intact.
        BivyStick.deliver("not a monitoring-center message");
        MonitoringCenter.sendText(new DeviceUID(app).DeviceId, "Operator", "Storm coming, \"head back\"");
        Satellite.untilShown(driver, "Broadcast Message Notification: Storm coming, \"head back\"", 10);

        // Disconnected, the main screen leaves the emergency page, whose ticker ends with it.
        driver.click("customDialogButton2");
        driver.menu("action_preferences");
        driver.tap("Disconnect Bivy");
        Satellite.untilShown(driver, "Connect", 5);
        driver.waitSeconds(3); // the confirmation closes by itself
        driver.back();
        // The last wait lets the main looper run after the emergency page is left; nothing is
        // asserted, so the test passes if that runs without an exception.
        driver.waitSeconds(3);
    }

    @Test
    public void offlineAnUnregisteredStickIsDisconnectedFromThePreferences() throws Exception {
        Satellite.signIn(driver);
        // The network is off and no stick has been registered, so the connect attempt must be
        // refused.
        driver.network(false);
        driver.menu("action_preferences");
        driver.tap("Connect");
        driver.allow();
        driver.tap("Connect");
        Satellite.untilShown(driver, "Please connect to a working internet connection to connect to bivy", 10);
        driver.waitSeconds(1);
        assertFalse(BivyConnection.getObject().isBivyConnected());
        // Checks that the refused connection stored no IMEI.
        assertEquals(null, BivyShared.getRegisteredBivyImei(app));
    }
}
