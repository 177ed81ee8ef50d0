package com.application.aware.safetylink.screens.main.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.common.DeviceUID;
import com.application.aware.safetylink.core.common.UtilitiesTime;
import com.application.aware.safetylink.screens.main.MainActivity;
import com.application.aware.safetylink.service.SafetyLinkService;
import com.application.aware.safetylink.testing.AppDriver;
import com.application.aware.safetylink.testing.StandIns;
import com.google.android.material.textfield.TextInputLayout;
import com.lanneza.android.lanneza.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import backend.monitor.MonitoringCenter;

/**
 * Sign on and sign off through the menu and the timer panel, against the monitoring-center
 * stand-in: the shift and its note, the 24-hour limit, changing the sign-off time, the manual
 * location, and the sign-on and sign-off forms of a user configured with them.
 */
@RunWith(RobolectricTestRunner.class)
public class SignScreensTest {

    /**
     * JUnit builds a new instance of the class for each test method, so each test gets its own
     * driver.
     */
    private final AppDriver driver = new AppDriver();
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
        // The center forgets an earlier test's shift on this device.
        MonitoringCenter.setDisabled(mobileId(), false);
    }

    private String mobileId() {
        return new DeviceUID(app).DeviceId;
    }

    /**
     * Assertions call this each time rather than keeping one record in a local, so they read the
     * center's record as of that moment.
     */
    private MonitoringCenter.Device device() {
        return MonitoringCenter.device(mobileId());
    }


    /**
     * Used as a wait condition. It stays false while the sign-on or form screen is still in front,
     * even if the center has already changed state, so a caller only passes once the app is back
     * on the main screen.
     */
    private boolean onMainScreenIn(String state) {
        return driver.activity() instanceof MainActivity && state.equals(driver.text("lanneza_state"));
    }

    /** Logs in through the screens and waits for the center's first answer; with gps, the phone has a GPS fix. */
    private void logIn(String login, boolean gps) throws InterruptedException {
        // The permission must be granted before login so the app starts with location allowed;
        // with gps false the phone has neither the permission nor a fix, which the manual-location
        // test needs.
        if (gps) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        driver.logIn(login);
        // The center's first answer shows as the mon indicator switching to its on drawable. A
        // view not yet laid out (null) counts as not ready rather than failing.
        driver.until(() -> {
            ImageView mon = (ImageView) driver.find("mon_indicator");
            return mon != null && shadowOf(mon.getDrawable()).getCreatedFromResId() == R.drawable.icon_indicator_mon_on;
        }, 15);
        // The fix is supplied only after the center has answered, so the first location the app
        // sees arrives on an established link.
        if (gps) {
            driver.gpsFix();
        }
    }

    /**
     * Accepts the sign-on form's prefilled sign-off date and time unchanged and waits until the
     * main screen shows Normal.
     */
    private void signOn() throws InterruptedException {
        driver.click("action_sign_on");
        driver.click("signon_confirm_button");
        driver.until(() -> onMainScreenIn("Normal"), 10);
    }

    /**
     * Changes only the date. The time of day in the form is kept. Calendar.MONTH and
     * DatePickerDialog both count months from zero, so the value passes straight through. button1
     * is the dialog's positive button.
     */
    private void pickDate(Calendar date) {
        driver.click("signon_signoff_date");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH));
        driver.click("button1");
    }

    @Test
    public void signOnWithTheEightHourShiftAndANoteIsConfirmedAndTheTimerPanelShowsTheSignOffTime() throws Exception {
        logIn("worker@example.com", true);
        // Lower bound for the default sign-off time: now with seconds and millis dropped, plus 8
        // h. For example, at 10:15:42.300 this is 18:15:00.000. The upper bound is taken after
        // confirming, so the range covers the time the form spent open.
        long earliest = UtilitiesTime.clearSecondsAndMillis(System.currentTimeMillis()) + TimeUnit.HOURS.toMillis(8);

        driver.click("action_sign_on");
        // The prefilled texts are read before confirming so they can later be matched against the
        // center's stored time and the timer panel.
        String date = driver.text("signon_signoff_date");
        String time = driver.text("signon_signoff_time");
        driver.type("signon_comments", "Routine site visit");
        driver.click("signon_confirm_button");
        driver.until(() -> onMainScreenIn("Normal"), 10);

        // The center stores the sign-off time in seconds, so it is scaled to milliseconds for the
        // range check and the formatters.
        long signOff = device().signOffTime * 1000;
        assertTrue(signOff >= earliest && signOff <= System.currentTimeMillis() + TimeUnit.HOURS.toMillis(8));
        assertEquals(MonitoringCenter.State.ON, device().state);
        assertEquals("Routine site visit", device().note);
        assertEquals(UtilitiesTime.formatDate(signOff, app), date);
        assertEquals(UtilitiesTime.formatTime(signOff, false, app), time);
        assertEquals(date, driver.text("sign_off_date"));
        assertEquals(time, driver.text("sign_off_time"));
    }

    @Test
    public void aSignOffTimePastTwentyFourHoursIsRefusedWithItsMessage() throws Exception {
        logIn("worker@example.com", true);
        driver.click("action_sign_on");
        // Two days ahead is past the 24-hour limit the form enforces.
        Calendar inTwoDays = Calendar.getInstance();
        inTwoDays.add(Calendar.DAY_OF_MONTH, 2);

        pickDate(inTwoDays);
        driver.click("signon_confirm_button");
        // This is a fixed wait rather than until, because the expected outcome is that nothing
        // changes; there is no condition to wait for.
        driver.waitSeconds(2);

        // The expected error is the app's template filled with the sign-off timer's display name.
        String message = app.getString(R.string.time_incorrect_template, MONITOR_CENTER_STATE.SIGN_OFF_TIMER.toString(false));
        assertEquals(message, String.valueOf(((TextInputLayout) driver.find("signon_signoff_layout")).getError()));
        // Still OFF: the refused form sent nothing to the center.
        assertEquals(MonitoringCenter.State.OFF, device().state);
    }

    @Test
    public void theSignOffTimeCanBeChangedWhileSignedOn() throws Exception {
        logIn("worker@example.com", true);
        signOn();

        // Tapping the sign-off panel while signed on reopens the form for changing the time.
        // Confirming it untouched only gives the not-changed snackbar.
        driver.click("sign_off_layout");
        driver.click("signon_confirm_button");
        assertEquals(app.getString(R.string.signOff_time_not_changed_template, MONITOR_CENTER_STATE.SIGN_OFF_TIMER.toString(false)),
                driver.text("snackbar_text"));
        // Four hours ahead is inside the 24-hour limit. Both date and time are picked, so a target
        // after midnight still lands on the right day.
        Calendar inFourHours = Calendar.getInstance();
        inFourHours.add(Calendar.HOUR_OF_DAY, 4);
        pickDate(inFourHours);
        driver.click("signon_signoff_time");
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(inFourHours.get(Calendar.HOUR_OF_DAY),
                inFourHours.get(Calendar.MINUTE));
        driver.click("button1");
        driver.click("signon_confirm_button");

        // The expected center value drops seconds and millis from the picked moment. For example,
        // 14:07:33.120 becomes 14:07:00.000.
        long signOff = UtilitiesTime.clearSecondsAndMillis(inFourHours.getTimeInMillis());
        // Waits until both the main screen is back and the center holds the new time, since either
        // can come first.
        driver.until(() -> driver.activity() instanceof MainActivity && device().signOffTime * 1000 == signOff, 10);
        assertEquals(UtilitiesTime.formatTime(signOff, false, app), driver.text("sign_off_time"));
    }

    @Test
    public void withoutAGpsFixSignOnAsksForAManualLocationAndSendsTheOneChosen() throws Exception {
        // No permission and no fix, so the sign-on form has no location to send.
        logIn("worker@example.com", false);
        driver.click("action_sign_on");
        driver.click("signon_confirm_button");
        // Confirming without any location is refused with a snackbar instead of contacting the
        // center.
        assertEquals(app.getString(R.string.manual_location_required), driver.text("snackbar_text"));

        driver.click("manual_location_chosed_layout");
        driver.type("manual_location_input", "Plant room 3");
        driver.click("manual_location_save");
        assertEquals("Plant room 3", driver.text("signon_manual_location"));
        driver.click("signon_confirm_button");

        driver.until(() -> onMainScreenIn("Normal"), 10);
        assertEquals("Plant room 3", device().manualLocation);
    }

    @Test
    public void signOffIsConfirmedAndTheAppReturnsToItsSignedOffState() throws Exception {
        logIn("worker@example.com", true);
        signOn();

        driver.click("action_sign_off");
        // A cancelled location pick changes nothing.
        driver.click("manual_location_chosed_layout");
        // Back leaves the location picker without saving.
        driver.back();
        assertEquals(app.getString(R.string.none), driver.text("signoff_manual_location"));
        driver.type("signoff_comments", "Shift done");
        driver.click("signoff_confirm_button");

        driver.until(() -> onMainScreenIn("Off"), 10);
        assertEquals(MonitoringCenter.State.OFF, device().state);
        assertEquals("Shift done", device().note);
        // After sign-off the timer panel's time is the empty string resource, not the old time.
        assertEquals(app.getString(R.string.empty), driver.text("sign_off_time"));
        // Reopening sign-on shows the plain sign-on label, so the form is no longer in change-time
        // mode.
        driver.click("action_sign_on");
        assertEquals(app.getString(R.string.signOn_button), driver.text("signon_confirm_button"));
    }

    @Test
    public void configuredFormsOpenAfterSignOnAndSignOffAndTheAppQuitsAfterSignOff() throws Exception {
        // This login is set up with sign-on and sign-off forms, so confirming leads to the form
        // screen instead of straight back to the main screen.
        logIn("forms@example.com", true);
        driver.click("action_sign_on");
        driver.click("signon_confirm_button");
        driver.until(() -> driver.activity() instanceof SignOnFormActivity, 10);

        WebView form = (WebView) driver.find("web_view");
        Uri url = Uri.parse(shadowOf(form).getLastLoadedUrl());
        // The base address is compared with its query removed. The query itself must carry the
        // login and the latitude from the fix the driver supplied.
        assertEquals("https://forms.example/sign-on", url.buildUpon().clearQuery().build().toString());
        assertEquals("forms@example.com", url.getQueryParameter("login"));
        assertEquals("45.42", url.getQueryParameter("latitude"));
        // Back does not leave an unsaved form: the form screen stays in front.
        driver.back();
        assertTrue(driver.activity() instanceof SignOnFormActivity);
        // The page reports the form saved.
        shadowOf(form).getWebViewClient().onLoadResource(form, "https://forms.example/sign-on/done?result=save");
        // Runs the queued work so the form screen closes and the main screen comes back before the
        // state check.
        driver.settle();
        assertTrue(onMainScreenIn("Normal"));

        driver.click("action_sign_off");
        driver.click("signoff_confirm_button");
        driver.until(() -> driver.activity() instanceof SignOnFormActivity, 10);
        WebView offForm = (WebView) driver.find("web_view");
        // The sign-off form carries the login as its first query parameter, with the at sign
        // percent-encoded.
        assertTrue(shadowOf(offForm).getLastLoadedUrl().startsWith("https://forms.example/sign-off?login=forms%40example.com"));
        shadowOf(offForm).getWebViewClient().onLoadResource(offForm, "https://forms.example/sign-off/done?result=save");
        driver.settle();

        // The center is OFF only after the sign-off form reports saved.
        assertEquals(MonitoringCenter.State.OFF, device().state);
        // Quitting stops the link service (Robolectric's finishAffinity ends the calling screen alone).
        assertNull(driver.service(SafetyLinkService.class));
    }
}
