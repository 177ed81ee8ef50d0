/*
 * Exercises the main screen after login through MainScreenUser and AppDriver, checking the UI
 * against MonitoringCenter's record for the device. It covers tabs, enabling and disabling the
 * safety timer, check-ins, the countdown with its warning and overdue states, stopping the
 * service, and the comment panel. The timer-countdown test changes the static
 * MonitoringCenter.checkInLimitMinutes and sets it back to 60 in finally. The CountUpTimer test
 * calls onFinish directly, with no screen.
 */
package com.application.aware.safetylink.screens.main;

import static com.application.aware.safetylink.screens.main.MainScreenUser.awaitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.application.aware.safetylink.ioc.modules.AppModule;
import com.application.aware.safetylink.service.SafetyLinkService;
import com.application.aware.safetylink.testing.AppDriver;
import com.application.aware.safetylink.utils.Utils;
import com.google.android.material.tabs.TabLayout;
import com.lanneza.android.lanneza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.monitor.MonitoringCenter;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final AppDriver driver = new AppDriver();

    /**
     * Takes the first id that MonitoringCenter.devices() yields; iterator().next() throws
     * NoSuchElementException if no device is registered, so call it only after logIn.
     */
    private static MonitoringCenter.Device device() {
        return MonitoringCenter.device(MonitoringCenter.devices().iterator().next());
    }

    private TabLayout tabs() {
        return (TabLayout) driver.find("main_tabs");
    }

    /**
     * Clicks the tab's view rather than selecting it in code, so the screen's own tab handling
     * decides whether the change is allowed; settle lets it finish.
     */
    private void selectTab(int position) {
        tabs().getTabAt(position).view.performClick();
        driver.settle();
    }

    @Test
    public void afterLoginTheScreenShowsTabsCenterStateAndTimerPanel() throws Exception {
        MainScreenUser.logIn(driver);

        assertTrue(driver.activity() instanceof MainActivity);
        List<String> labels = new ArrayList<>();
        // Labels are read from each custom view's tab_text, not from the tab's own text.
        for (int i = 0; i < tabs().getTabCount(); i++) {
            labels.add(((TextView) tabs().getTabAt(i).getCustomView().findViewById(R.id.tab_text)).getText().toString());
        }
        assertEquals(Arrays.asList("Assist", "Hazard", "Emergency", "Normal", "Journey"), labels);
        // Position 3, Normal, is selected after login, and "Off", "--" and a disabled play button
        // show that no timer runs before sign-on.
        assertEquals(3, tabs().getSelectedTabPosition());
        assertEquals("Off", driver.text("lanneza_state"));
        assertEquals("--", driver.text("minutes"));
        assertFalse(driver.find("play_pause_button").isEnabled());
    }

    @Test
    public void assistAndHazardTabsOpenOnlyWhileSignedOnAndJourneyTakesTheWholeScreen() throws Exception {
        MainScreenUser.logIn(driver);

        // Before sign-on, Hazard at 1 is refused and the selection stays on 3. Journey at 4 is
        // allowed and removes main_panels, and going back to 3 brings the timer panel back.
        selectTab(1);
        assertEquals(3, tabs().getSelectedTabPosition());
        selectTab(4);
        assertEquals(4, tabs().getSelectedTabPosition());
        assertNull(driver.find("main_panels"));
        selectTab(3);
        assertNotNull(driver.find("main_timer_panel"));

        // After signOn, the Hazard tab opens and shows the comment-required title.
        MainScreenUser.signOn(driver);
        selectTab(1);
        assertEquals(1, tabs().getSelectedTabPosition());
        assertEquals(getString(R.string.comment_required_title), driver.text("add_comment_title"));
    }

    @Test
    public void safetyTimerIsDisabledAndEnabledAgainWithTheCenter() throws Exception {
        MainScreenUser.logIn(driver);
        MainScreenUser.signOn(driver);

        // Each tap first asks for confirmation; button1 confirms, and then the snackbar and
        // device().safetyTimerEnabled must agree. Disabled shows "--"; re-enabled shows 59, the
        // first whole minute below the 60-minute limit.
        driver.click("play_pause_button");
        assertEquals("Disable Safety timer", driver.text("alertTitle"));
        driver.click("button1");
        assertEquals("Safety timer disabled", awaitText(driver, "snackbar_text", "Safety timer disabled"));
        assertFalse(device().safetyTimerEnabled);
        assertEquals("--", driver.text("minutes"));

        driver.click("play_pause_button");
        assertEquals("Enable Safety timer", driver.text("alertTitle"));
        driver.click("button1");
        assertEquals("Safety timer enabled", awaitText(driver, "snackbar_text", "Safety timer enabled"));
        assertTrue(device().safetyTimerEnabled);
        assertEquals("59", driver.text("minutes"));
    }

    @Test
    public void checkInIsSentAndConfirmedByTheCenter() throws Exception {
        MainScreenUser.logIn(driver);
        MainScreenUser.signOn(driver);
        // lastCheckIn is read after sign-on, and the test waits 2 s so that the new check-in
        // carries a later time.
        long signedOn = device().lastCheckIn;
        driver.waitSeconds(2);

        driver.click("checkin_layout");

        assertEquals("Check-in sent successfully", awaitText(driver, "snackbar_text", "Check-in sent successfully"));
        assertTrue(device().lastCheckIn > signedOn);
    }

    @Test
    public void checkInWithoutGpsOrManualLocationAsksForOne() throws Exception {
        MainScreenUser.logIn(driver);
        MainScreenUser.signOn(driver);
        long signedOn = device().lastCheckIn;
        // Clearing the manual location leaves "None"; the check-in is then refused with the
        // manual-location message, and 2 s later the center's lastCheckIn is unchanged.
        driver.click("location_layout");
        driver.click("manual_location_clear");
        assertEquals("None", driver.text("location_address"));

        driver.click("checkin_layout");

        assertEquals(getString(R.string.manual_location_required),
                awaitText(driver, "snackbar_text", getString(R.string.manual_location_required)));
        driver.waitSeconds(2);
        assertEquals(signedOn, device().lastCheckIn);
    }

    @Test
    public void safetyTimerCountsDownWarnsAndGoesOverdueWithRemindersUntilACheckIn() throws Exception {
        // A one-minute limit lets the warning, expiry and overdue states all happen within the
        // test's waits; finally restores the default of 60 for later tests.
        MonitoringCenter.checkInLimitMinutes = 1;
        try {
            MainScreenUser.logIn(driver);
            MainScreenUser.signOn(driver);

            assertEquals("Safety timer expiring soon", awaitText(driver, "customDialogTitle", "Safety timer expiring soon"));
            assertTrue(notified("Safety timer expiring soon"));
            // customDialogButton2 closes the warning dialog so the countdown can be read.
            driver.click("customDialogButton2");
            // The ring runs over the center's check-in limit: one minute.
            assertEquals(60, ((ProgressBar) driver.find("circularProgressbar")).getMax());
            // secondsShown() turns the minutes and seconds views into seconds, for example "00"
            // and "45" give 45; after 2 s the value must be smaller.
            int left = secondsShown();
            driver.waitSeconds(2);
            assertTrue(secondsShown() < left);

            assertEquals("Safety timer expired", awaitText(driver, "customDialogTitle", "Safety timer expired"));
            assertEquals("Overdue", awaitText(driver, "lanneza_state", "Overdue"));
            // The whole time, seconds too, takes the overdue size.
            assertEquals(((TextView) driver.find("minutes")).getTextSize(), ((TextView) driver.find("seconds")).getTextSize(), 0f);
            assertTrue(notified("Safety timer expired"));

            driver.click("customDialogButton2");
            // A check-in ends the overdue state, and the state label returns to Normal.
            driver.click("checkin_layout");
            assertEquals("Normal", awaitText(driver, "lanneza_state", "Normal"));
        } finally {
            MonitoringCenter.checkInLimitMinutes = 60;
        }
    }

    @Test
    public void stoppingTheLinkServiceKeepsTheRunningSafetyTimersStart() throws Exception {
        MainScreenUser.logIn(driver);
        MainScreenUser.signOn(driver);
        SharedPreferences timer = driver.activity().getSharedPreferences(AppModule.TIMER, Context.MODE_PRIVATE);
        // start_safety_time_millis in the TIMER preferences is read with 0 as its default, so a
        // positive value shows it was written at sign-on.
        long start = timer.getLong("start_safety_time_millis", 0);
        assertTrue(start > 0);

        // After the service is stopped and the work settles, no SafetyLinkService is found, yet
        // the stored start is still the same value.
        Utils.stopService(driver.activity());
        driver.settle();

        assertNull(driver.service(SafetyLinkService.class));
        assertEquals(start, timer.getLong("start_safety_time_millis", 0));
    }

    @Test
    public void commentIsAddedThroughTheCommentPanel() throws Exception {
        MainScreenUser.logIn(driver);

        driver.click("comment_layout");
        assertTrue(driver.activity() instanceof NavigationControllerActivity);
        driver.click("add_comment");
        driver.type("add_row_input", "Checking valves");
        driver.click("button1");
        driver.click("comment_done_button");

        assertTrue(driver.activity() instanceof MainActivity);
        assertEquals("Checking valves", driver.text("add_comment"));
    }

    @Test
    public void countUpTimerEndsOnItsFullDuration() {
        // A one-element array lets the anonymous subclass store the last second it received.
        int[] last = new int[1];
        // 72 hours in milliseconds is 259,200,000; onFinish must report the full length in seconds
        // as the last tick, 72 * 3600 = 259,200.
        new CountUpTimer(72 * 3600 * 1000L) {
            @Override
            public void onTick(int second) {
                last[0] = second;
            }
        }.onFinish();

        assertEquals(72 * 3600, last[0]);
    }

    private int secondsShown() {
        // parseInt throws on "--", so this works only while the timer shows digits.
        return Integer.parseInt(driver.text("minutes")) * 60 + Integer.parseInt(driver.text("seconds"));
    }

    private boolean notified(String title) {
        NotificationManager manager = (NotificationManager) driver.activity().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns a missing title into "null", which does not match the titles
            // checked here.
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves strings through the current activity, so the expected texts come from the same
     * resources the screen uses.
     */
    private String getString(int id) {
        return driver.activity().getString(id);
    }
}
