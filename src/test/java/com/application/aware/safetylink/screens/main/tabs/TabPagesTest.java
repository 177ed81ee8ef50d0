/*
 * Exercises the main screen's tab pages as a signed-on worker: hazard, assist, emergency and
 * journey. Each test checks labels, the center's recorded state and timers, and which views appear
 * or disappear. signOn skips the sign-on screen: it logs in, supplies a GPS fix, and sends
 * MONITORING_ON with a stop time directly through ActivitySendMessage bound to the running
 * SafetyLinkService, then waits for Normal. tab, comment, shown and timerSeconds are view helpers
 * shared by the tests. Device events arrive as local broadcasts on the "bivy" action. @Before
 * resets the device at the center and @After finishes every screen left open, so each test starts
 * from OFF with no app screens.
 */
package com.application.aware.safetylink.screens.main.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;

import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.calamp.ParameterPair;
import com.application.aware.safetylink.core.common.ActivitySendMessage;
import com.application.aware.safetylink.core.common.DeviceUID;
import com.application.aware.safetylink.core.common.SendMessageListener;
import com.application.aware.safetylink.service.SafetyLinkService;
import com.application.aware.safetylink.testing.AppDriver;
import com.application.aware.safetylink.testing.StandIns;
import com.google.android.material.tabs.TabLayout;
import com.lanneza.android.lanneza.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import backend.monitor.MonitoringCenter;

/**
 * The tab pages of the main screen as a signed-on worker uses them, against the monitoring-center
 * stand-in: hazard, assist, emergency and journey.
 */
@RunWith(RobolectricTestRunner.class)
public class TabPagesTest {

    /**
     * Loading this address in the journey web view marks the form completed. Loads of the form's
     * other pages do not.
     */
    private static final String THANKS = "https://www.cognitoforms.com/ExampleOrg/Thanks";

    private final AppDriver driver = new AppDriver();
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
        // A test left before cancelling leaves its state at the center: the next one starts off.
        MonitoringCenter.setDisabled(mobileId(), false);
    }

    @After
    public void closeApp() {
        // Screens left open would answer the broadcasts of the next tests' apps.
        while (driver.activity() != null) {
            // Finishing one screen can reveal another beneath it. settle lets the finish complete
            // before the loop checks again, until no activity is left.
            driver.activity().finish();
            driver.settle();
        }
    }

    private String mobileId() {
        return new DeviceUID(app).DeviceId;
    }

    /**
     * Reads the center's record at the moment of the call, so it can be polled inside until.
     */
    private MonitoringCenter.State centerState() {
        return MonitoringCenter.device(mobileId()).state;
    }


    /**
     * Returns null instead of throwing when the view is absent, so wait conditions can poll pages
     * that are not built yet.
     */
    private String shown(String idName) {
        View view = driver.find(idName);
        return view == null ? null : String.valueOf(((TextView) view).getText());
    }

    /**
     * Logs in on a phone that allowed location and calls and has a GPS fix, and signs on until
     * that many seconds from now the way the sign-on screen does.
     */
    private void signOn(int signOffSeconds) throws InterruptedException {
        // Location lets the app get the fix. Call permission is what lets the emergency test see
        // the call start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        driver.logIn("worker@example.com");
        driver.until(() -> "Off".equals(shown("lanneza_state")), 15);
        driver.gpsFix();
        // The service exists only after login; the monitoring-on message is sent through it, as
        // the sign-on screen's own sending does.
        SafetyLinkService service = driver.service(SafetyLinkService.class);
        // The listener ignores results; the test learns of success from the state label instead.
        // The stop time is in whole seconds since the epoch: now divided by 1000 plus
        // signOffSeconds. For example, 8 * 3600 puts it 28800 s ahead.
        new ActivitySendMessage(service, new SendMessageListener() {
            @Override
            public void sendResult(int code, Object info, int resultType) {
            }

            @Override
            public void onTransmitFailed(CalAMP_Constants.ALONE_ACTION_TYPE failed, String reason) {
            }
        }, app).Send(CalAMP_Constants.ALONE_ACTION_TYPE.MONITORING_ON, Collections.singletonList(new ParameterPair(
                CalAMP_Constants.DATA_TYPES.STOP_MONITORING_TIME, (int) (System.currentTimeMillis() / 1000 + signOffSeconds))));
        // Normal on the main screen shows that the center accepted the sign-on.
        driver.until(() -> "Normal".equals(shown("lanneza_state")), 10);
    }

    /** Taps the bottom tab with that label. */
    private void tab(String label) {
        // Matches each tab by the text of its tab_text view and clicks the first match. An unknown
        // label fails loudly instead of silently clicking nothing.
        TabLayout tabs = (TabLayout) driver.find("main_tabs");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View view = tabs.getTabAt(i).view;
            if (label.equals(((TextView) view.findViewById(R.id.tab_text)).getText().toString())) {
                view.performClick();
                driver.settle();
                return;
            }
        }
        throw new IllegalArgumentException("no tab " + label);
    }

    /** Writes a new comment in the comment picker of the current tab and picks it. */
    private void comment(String text) {
        // The steps are: open the picker, add a row, type, confirm the add dialog with its
        // positive button, then close the picker with the new comment picked.
        driver.click("comment_layout");
        driver.click("add_comment");
        driver.type("add_row_input", text);
        driver.click("button1");
        driver.click("comment_done_button");
    }

    /** Seconds left on the timer panel. */
    private int timerSeconds() {
        // Turns the three fields into seconds. For example, 00:14:58 gives 0 + 840 + 58 = 898. If
        // the panel is not shown, shown returns null and parseInt throws.
        return Integer.parseInt(shown("hours")) * 3600 + Integer.parseInt(shown("minutes")) * 60 + Integer.parseInt(shown("seconds"));
    }

    @Test
    public void eachTabShowsItsPage() throws Exception {
        // An eight-hour shift is long enough that no sign-off limit interferes with the pages.
        signOn(8 * 3600);

        tab("Assist");
        assertEquals("Start Assist", shown("button_assist"));
        tab("Hazard");
        assertEquals("START HAZARD (15 min)", shown("button_hazard"));
        tab("Emergency");
        assertEquals("SEND Emergency", shown("button_emergency"));
        tab("Normal");
        // The Normal tab drops the emergency button and shows the timer panel. The journey tab
        // then hides the timer panel again.
        assertNull(driver.find("button_emergency"));
        assertNotNull(driver.find("main_timer_panel"));
        tab("Journey");
        assertEquals("Journey plan", shown("journey_description"));
        assertNull(driver.find("main_timer_panel"));
    }

    @Test
    public void hazardNeedsACommentThenIsConfirmedCountsDownAndIsCancelled() throws Exception {
        signOn(8 * 3600);
        tab("Hazard");

        // Without a comment the hazard is refused locally and the center stays ON.
        driver.click("button_hazard");
        assertEquals("Please enter a comment first", shown("snackbar_text"));
        assertEquals(MonitoringCenter.State.ON, centerState());

        comment("Roof work");
        driver.click("button_hazard");
        // The center's state is awaited first, then the label the app shows once it hears back.
        driver.until(() -> centerState() == MonitoringCenter.State.HAZARD, 5);
        driver.until(() -> "Hazard".equals(shown("lanneza_state")), 5);
        assertEquals("Hazard sent successfully", shown("snackbar_text"));
        long expiry = MonitoringCenter.device(mobileId()).hazardExpiry;
        // The expiry must be within 5 s of now plus 900 s. For example, now 1000000 allows 1000895
        // to 1000905.
        assertEquals(System.currentTimeMillis() / 1000 + 15 * 60, expiry, 5);
        assertEquals("Hazard timer (15 min)", shown("safety_timer"));
        int left = timerSeconds();
        // Between 841 and 900 seconds are left, so the panel counts the 15-minute hazard.
        assertTrue(left > 14 * 60 && left <= 15 * 60);
        driver.waitSeconds(2);
        // After 2 s the count is lower, showing it runs down.
        assertTrue(timerSeconds() < left);
        assertNull(driver.find("button_hazard"));

        driver.click("button_cancel");
        assertEquals("Do you want to cancel Hazard?", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        driver.click("button1");
        driver.until(() -> centerState() == MonitoringCenter.State.ON, 5);
        driver.until(() -> "Normal".equals(shown("lanneza_state")), 5);
        // Cancelling clears the center's hazard expiry to 0, and the start button returns on the
        // hazard tab.
        assertEquals(0, MonitoringCenter.device(mobileId()).hazardExpiry);
        tab("Hazard");
        assertNotNull(driver.find("button_hazard"));
    }

    @Test
    public void assistStartsShowsTimeInAssistAndIsCancelled() throws Exception {
        signOn(8 * 3600);
        tab("Assist");
        comment("Vehicle breakdown on route 9");

        driver.click("button_assist");
        driver.until(() -> centerState() == MonitoringCenter.State.ASSIST, 5);
        driver.until(() -> "Assist".equals(shown("lanneza_state")), 5);
        assertEquals("Time in Assist", shown("time_in_assist_label"));
        // The assist time counts up from the start and reaches 00:00:02.
        driver.until(() -> "00:00:02".equals(shown("time_in_assist")), 5);

        driver.click("button_cancel");
        driver.click("button1");
        driver.until(() -> centerState() == MonitoringCenter.State.ON, 5);
        driver.until(() -> "Normal".equals(shown("lanneza_state")), 5);
    }

    /**
     * The phone can call: telephony with a SIM, and a dialer for tel: addresses.
     */
    private void givePhone() {
        // Telephony feature, an LTE GSM network, a ready SIM, and a resolver entry for the call
        // intent to that tel address, so the app finds a dialer to start.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "com.example.dialer.Call";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_CALL, Uri.parse("tel:1-5550100911")), dialer);
    }

    @Test
    public void emergencyCountsDownSendsAtZeroCallsAndIsCancelled() throws Exception {
        givePhone();
        signOn(8 * 3600);
        tab("Emergency");
        assertEquals("Emergency is sent in", shown("time_till_emergency_text"));

        // The looper runs here without the driver, which would take the call for an app screen.
        Intent call = null;
        // Each of up to 300 rounds sleeps 100 ms of real time and advances 100 ms of looper time,
        // about 30 s in all. At round 50 (about 5 s) the countdown must be under 00:00:16, proving
        // it runs. getNextStartedActivity returns the call intent once, then null.
        for (int i = 0; i < 300 && call == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            if (i == 50) {
                // Lexical comparison works here because the text is zero-padded hh:mm:ss, so
                // string order matches time order.
                assertTrue(shown("time_till_emergency").compareTo("00:00:16") < 0);
            }
            call = shadowOf(driver.activity()).getNextStartedActivity();
        }
        assertNotNull(call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:1-5550100911", call.getDataString());
        // After the call starts, the center reaches EMERGENCY and the label follows.
        driver.until(() -> centerState() == MonitoringCenter.State.EMERGENCY, 5);
        driver.until(() -> "Emergency".equals(shown("lanneza_state")), 5);
        assertNull(driver.find("button_emergency"));
        driver.until(() -> "00:00:02".equals(shown("time_in_emergency")), 5);

        driver.click("button_cancel");
        driver.click("button1");
        driver.until(() -> centerState() == MonitoringCenter.State.ON, 5);
        driver.until(() -> "Normal".equals(shown("lanneza_state")), 5);
    }

    @Test
    public void aStickEmergencyAfterACancelledOneCountsFromItsOwnStart() throws Exception {
        signOn(8 * 3600);
        tab("Emergency");
        // Broadcasts on the "bivy" action stand in for a device's emergency events. The first
        // count must reach at least three seconds.
        LocalBroadcastManager stick = LocalBroadcastManager.getInstance(app);
        stick.sendBroadcast(new Intent("bivy").putExtra("action", "EMERGENCY"));
        driver.settle();
        driver.until(() -> shown("time_in_emergency").compareTo("00:00:03") >= 0, 6);

        // After the cancel and a new emergency, the count read 1.5 s later must be under three
        // seconds. That shows it restarted rather than continuing from the cancelled one's start.
        stick.sendBroadcast(new Intent("bivy").putExtra("action", "EMERGENCY_CANCEL"));
        driver.settle();
        tab("Emergency");
        stick.sendBroadcast(new Intent("bivy").putExtra("action", "EMERGENCY"));
        driver.waitSeconds(1.5);
        assertTrue(shown("time_in_emergency"), shown("time_in_emergency").compareTo("00:00:03") < 0);
    }

    @Test
    public void journeyFormOpensInTheWebViewAndCountsAsCompletedByItsUrl() throws Exception {
        signOn(8 * 3600);
        tab("Journey");

        ((View) driver.find("journey_description").getParent()).performClick();
        driver.settle();
        assertEquals("Journey plan", shown("description_textview"));
        WebView web = (WebView) driver.find("journey_url_web_view");
        assertEquals("https://www.cognitoforms.com/ExampleOrg/JourneyPlan", shadowOf(web).getLastLoadedUrl());
        // The form's own pages do not complete it; its thanks page does.
        shadowOf(web).getWebViewClient().onLoadResource(web, "https://www.cognitoforms.com/ExampleOrg/JourneyPlan/Submit");
        // Going back after a non-completing load leaves the row without a completed label.
        driver.click("back_arrow_icon");
        assertNull(driver.find("journey_completed"));

        ((View) driver.find("journey_description").getParent()).performClick();
        driver.settle();
        // The same web view is reused when the row is opened again. The thanks load then marks the
        // row completed.
        shadowOf(web).getWebViewClient().onLoadResource(web, THANKS);
        driver.click("back_arrow_icon");
        TextView completed = (TextView) driver.find("journey_completed");
        assertEquals("Completed", completed.getText().toString());
        assertEquals("Journey plan", ((TextView) ((View) completed.getParent())
                .findViewById(R.id.journey_description)).getText().toString());
    }

    @Test
    public void hazardOutlastingTheSignOffIsWarnedAndWithoutAnswerTimesOut() throws Exception {
        // A ten-minute sign-off is shorter than the 15-minute hazard, which triggers the extend
        // warning.
        signOn(10 * 60);
        tab("Hazard");
        comment("Roof work");
        // With the center stopped the hazard request gets no answer. The finally block restarts
        // the center even if an assertion fails, so later tests still have one.
        MonitoringCenter.stop();
        try {
            driver.click("button_hazard");
            assertEquals("Your Hazard timer ends after your Sign-off timer. Please extend your sign-off time.",
                    shown("snackbar_text"));

            // The sender waits 540 s for the center.
            shadowOf(Looper.getMainLooper()).idleFor(541, TimeUnit.SECONDS);
            // After the timeout the hazard is not in force: its button is back and the state is
            // still Normal.
            driver.until(() -> "No answer from the monitoring center. Please try again.".equals(shown("snackbar_text")), 5);
            assertNotNull(driver.find("button_hazard"));
            assertEquals("Normal", shown("lanneza_state"));
        } finally {
            StandIns.startMonitoringCenter();
        }
        // The request goes out once the link is back; the center is set back to off for later tests.
        driver.until(() -> MonitoringCenter.device(mobileId()) != null, 15);
        // The extra second lets the late hazard request be handled before the reset, so the reset
        // is not overtaken by it.
        driver.waitSeconds(1);
        MonitoringCenter.setDisabled(mobileId(), false);
    }

    @Test
    public void closedAssistPageNoLongerHearsTheSatelliteLink() throws Exception {
        signOn(8 * 3600);
        tab("Assist");

        // Back on the only screen closes the app, so no screen is left to receive broadcasts.
        driver.back();
        assertNull(driver.activity());

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("bivy").putExtra("action", "ASSIST"));
        // Delivering the broadcast with no screen left must not throw. Finishing without an
        // exception is the test's pass condition.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
