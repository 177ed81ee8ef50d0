package com.application.aware.safetylink.screens.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.application.aware.safetylink.bivy.app.BivyService;
import com.application.aware.safetylink.ioc.modules.AppModule;
import com.application.aware.safetylink.screens.auth.LoginActivity;
import com.application.aware.safetylink.screens.main.MainActivity;
import com.application.aware.safetylink.screens.preferences.escalation.EscalationsAdapter;
import com.application.aware.safetylink.screens.preferences.messages.MessagesActivity;
import com.application.aware.safetylink.testing.AppDriver;
import com.application.aware.safetylink.testing.StandIns;
import com.application.aware.safetylink.utils.configuration.UserOptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import backend.monitor.MonitoringCenter;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class PreferencesScreensTest {

    private final AppDriver driver = new AppDriver();
    private final Context app = ApplicationProvider.getApplicationContext();
    /** The phone's id as the login screen shows it, which the monitoring center knows it by. */
    private String mobileId;

    @After
    public void endTheApp() {
        // Closes whatever the test left open, so no screen carries over into the next test.
        driver.close();
    }

    private void logIn() throws Exception {
        StandIns.start();
        driver.launchLauncher();
        driver.allow();
        // The login screen shows the id with spaces for reading. Removing them gives the form the
        // center is keyed by.
        mobileId = driver.text("device_id").replace(" ", "");
        driver.type("user_login", "worker@example.com");
        driver.type("user_password", "Safe-Work-1");
        driver.click("login_button");
        // The main tabs appearing marks a finished login.
        driver.await("main_tabs", 10);
        assertTrue(driver.activity() instanceof MainActivity);
    }

    private void openSettings() throws Exception {
        logIn();
        driver.menu("action_preferences");
        assertTrue(driver.activity() instanceof PreferencesActivity);
    }

    private boolean shows(String text) {
        // Wrapping the text in quotes requires a whole quoted value in the dump to match, not just
        // part of a longer one.
        return driver.show().contains("\"" + text + "\"");
    }

    private boolean awaitText(String text, double seconds) throws InterruptedException {
        // Up to seconds times 10 rounds of 0.1 s. For example, 5 gives 50 rounds. The final check
        // covers a text that appears during the last wait.
        for (int i = 0; i < seconds * 10 && !shows(text); i++) {
            driver.waitSeconds(0.1);
        }
        return shows(text);
    }

    @Test
    public void settingsListOpensFromTheMainMenu() throws Exception {
        openSettings();

        assertEquals("Settings", driver.text("toolbar_title"));
        assertEquals("worker@example.com", driver.text("user_login"));
        assertTrue(shows("Escalation contacts"));
    }

    @Test
    public void profileEditIsSavedAndShownAgain() throws Exception {
        openSettings();
        // The nanoTime suffix makes the city unique, so the last check cannot pass on a value
        // saved by an earlier run.
        String city = "Shelbyville " + System.nanoTime();

        driver.tap("User profile");
        assertTrue(awaitText("Field technician", 5));
        driver.type("profile_city", city);
        driver.click("profile_save");
        assertTrue(awaitText("Profile saved", 5));
        driver.back();
        // Reopening the profile shows the city as loaded again, not the text still in the edited
        // field.
        driver.tap("User profile");

        assertTrue(awaitText(city, 5));
    }

    @Test
    public void escalationContactsAreEditedAndSavedAndAnEmptyNameIsRefused() throws Exception {
        openSettings();
        String name = "Sam Lee " + System.nanoTime();
        driver.tap("Escalation contacts");
        assertTrue(awaitText("Dispatch desk", 5));
        driver.click("contact_user");
        driver.tap("Jo Lead");
        assertTrue(shows("1-5550100402"));

        // Clearing the name makes saving fail with the full-name message. Back then dismisses that
        // message before the real edit.
        driver.type("contact_name", "");
        driver.click("button_save");
        assertTrue(shows("Please enter the full name of every contact"));
        driver.back();

        driver.type("contact_name", name);
        driver.click("button_save");
        assertTrue(awaitText("Escalation contacts saved", 5));
        driver.back();
        driver.tap("Escalation contacts");
        driver.waitSeconds(1);

        // After reopening, the first contact_name field must hold the saved name.
        assertEquals(name, driver.find("contact_name", EditText.class).getText().toString());
    }

    /** The server may send a free-form contact with no phone; saving refuses it as a bad phone. */
    @Test
    public void aContactWithNoPhoneIsRefusedOnSave() throws Exception {
        openSettings();
        driver.tap("Escalation contacts");
        assertTrue(awaitText("Dispatch desk", 5));
        driver.click("contact_user");
        driver.tap("Jo Lead");
        EscalationsAdapter contacts = (EscalationsAdapter) driver.find("list", ExpandableListView.class).getExpandableListAdapter();
        // Sets the phone of the first child in group 1 to null, as a free-form contact from the
        // server would have it.
        contacts.getChild(1, 0).setPhone(null);

        driver.click("button_save");

        assertTrue(shows("Phone number must be a country code, a dash and the number, e.g. 1-5551234567"));
    }

    /** A touch on the logo row that turns into a scroll of the list does not open the team screen. */
    @Test
    public void aTouchOnTheLogoThatScrollsTheListOpensNothing() throws Exception {
        openSettings();
        RecyclerView list = driver.find("preferences_list", RecyclerView.class);
        // Scrolls to the end so the logo row at the bottom is on screen before its position is
        // read.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        driver.settle();
        View logo = (View) driver.find("app_version").getParent();
        // Starts the touch at the vertical middle of the logo row.
        float y = logo.getTop() + logo.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        // Down, then ten moves of 20 px each 20 ms apart, then up 200 px below the start. That
        // drag is long enough to scroll the list instead of counting as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE, 10, y + i * 20, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 220, MotionEvent.ACTION_UP, 10, y + 200, 0));

        // The long wait gives any delayed open time to happen before the title is checked.
        driver.waitSeconds(6);

        assertEquals("Settings", driver.text("toolbar_title"));
    }

    @Test
    public void displayThemeAndTextPresentationChange() throws Exception {
        openSettings();
        driver.tap("Display");

        driver.tap("Theme");
        driver.tap("Dark Theme");
        driver.click("button1");
        // Choosing the dark theme sets the app-wide night mode to yes.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(shows("Dark Theme"));

        driver.tap("Text presentation");
        driver.tap("10-Codes");
        driver.click("button1");
        assertTrue(shows("10-Codes"));
        // The choice is stored in the USER_DATA preferences under the text-presentation key.
        assertEquals("10-Codes", app.getSharedPreferences(AppModule.USER_DATA, Context.MODE_PRIVATE)
                .getString(UserOptions.TEXT_PRESENTATION, null));
    }

    @Test
    public void operatorMessageAppearsInMessagesAndIsCleared() throws Exception {
        openSettings();
        driver.tap("Messages");
        assertTrue(driver.activity() instanceof MessagesActivity);
        assertTrue(shows("No messages"));

        // The center pushes a text to this device id while the messages screen is open.
        assertTrue(MonitoringCenter.sendText(mobileId, "Operator Kim", "Call the desk"));

        assertTrue(awaitText("Operator Kim", 10));
        // The message first appears in a dialog, which the positive button closes.
        driver.click("button1");
        assertTrue(shows("Call the desk"));
        driver.click("action_clear_all");
        assertFalse(shows("Call the desk"));
        assertTrue(shows("No messages"));
    }

    @Test
    public void helpOpensAndFallsBackToTheBundledPageWhenTheOnlineOneIsMissing() throws Exception {
        openSettings();
        driver.tap("Help");
        WebView webView = (WebView) driver.find("web_view");
        String url = "https://cw.carrier.example/help";
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // A minimal main-frame GET request, enough to call the client's HTTP error handler
        // directly.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // A 404 for the help page makes the client load the bundled help page instead.
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, request,
                new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));

        assertEquals("file:///android_res/raw/help_default.html", shadowOf(webView).getLastLoadedUrl());

        // A phone link on a phone with no app for it (a tablet) is not loaded and ends nothing.
        shadowOf((Application) app).checkActivities(true);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:15550100911"));
        assertEquals("file:///android_res/raw/help_default.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void sendLogsWithNoLogFilesSaysSo() throws Exception {
        openSettings();
        // Nothing logs from here on, and what was logged is gone.
        Timber.uprootAll();
        // Removes the log files already written, so sending logs finds none.
        for (File file : new File(app.getFilesDir(), "logs").listFiles()) {
            file.delete();
        }

        driver.tap("Send logs");

        assertTrue(shows("There are no log files to send"));
    }

    @Test
    public void logOutEndsTheSessionAndReturnsToTheLoginScreen() throws Exception {
        // The cookie is set before login, so the later check shows that log out cleared it.
        CookieManager.getInstance().setCookie("https://cw.carrier.example", "SESSION=old");
        openSettings();

        driver.tap("Log out");
        driver.await("login_button", 10);

        assertTrue(driver.activity() instanceof LoginActivity);
        // Log out clears every cookie and records the logged-out flag in USER_DATA.
        assertFalse(CookieManager.getInstance().hasCookies());
        assertTrue(app.getSharedPreferences(AppModule.USER_DATA, Context.MODE_PRIVATE)
                .getBoolean(UserOptions.IS_LOGGED_OUT, false));
    }

    @Test
    public void logOutWhileSignedOnSignsOffFirst() throws Exception {
        logIn();
        // Signs on from the main menu with a manual location, so the center holds this device as
        // ON before log out.
        driver.menu("action_sign_on");
        driver.click("manual_location_chosed_layout");
        driver.type("manual_location_input", "Plant room");
        driver.click("manual_location_save");
        driver.click("signon_confirm_button");
        driver.await("main_tabs", 10);
        assertEquals(MonitoringCenter.State.ON, MonitoringCenter.device(mobileId).state);
        driver.menu("action_preferences");

        driver.tap("Log out");
        driver.await("login_button", 10);

        assertTrue(driver.activity() instanceof LoginActivity);
        // Log out reached the login screen only after the center recorded the sign-off.
        assertEquals(MonitoringCenter.State.OFF, MonitoringCenter.device(mobileId).state);
    }

    @Test
    public void contactInformationShows() throws Exception {
        openSettings();

        driver.tap("Contact information");

        assertEquals("Contact information", driver.text("toolbar_title"));
        assertTrue(shows("100 Example Ave, Springfield"));
    }

    /** The settings list listens for Bivy events once, however often its view is rebuilt. */
    @Test
    public void bivyDisconnectIsToldOnceAndNotAfterTheOfflineDisconnect() throws Exception {
        // Opening Display and going back rebuilds the settings view before the broadcast.
        openSettings();
        driver.tap("Display");
        driver.back();
        Intent disconnected = new Intent("bivy").putExtra("action", BivyService.BIVY_ACTION.DISCONNECTED.toString());

        // Counts the dialogs shown so far, so only the new ones are compared.
        int dialogs = ShadowDialog.getShownDialogs().size();

        LocalBroadcastManager.getInstance(app).sendBroadcast(disconnected);
        driver.settle();
        // One disconnect broadcast adds exactly one dialog after the rebuild.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());

        ShadowDialog.getLatestDialog().dismiss();
        // With this flag set, a disconnect shows no dialog and clears the flag back to false.
        PreferencesFragment.noInternetAndNotRegistered = true;
        LocalBroadcastManager.getInstance(app).sendBroadcast(disconnected);
        driver.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(PreferencesFragment.noInternetAndNotRegistered);
    }

    @Test
    public void aFailedLogArchiveIsNotKept() throws Exception {
        File log = new File(app.getFilesDir(), "a.log");
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("line\n".getBytes());
        }

        // An archive of an existing file succeeds. Adding a file that does not exist makes
        // creation return null.
        assertNotNull(PreferencesActivity.createZipFile(app, Arrays.asList(log), "logs.zip"));
        assertNull(PreferencesActivity.createZipFile(app, Arrays.asList(log, new File("missing.log")), "logs.zip"));
        // The failed archive leaves no zip behind in the external files directory.
        assertFalse(new File(app.getExternalFilesDir(null), "logs.zip").exists());
    }

    @Test
    public void theRefreshableChoiceLeavesLoadingWhenItsValuesArrive() {
        // No login: the launcher screen only hosts the dialog.
        driver.launchLauncher();
        RefreshableSelectablePreferenceDialog dialog = new RefreshableSelectablePreferenceDialog();
        dialog.show(((FragmentActivity) driver.activity()).getSupportFragmentManager(), SelectablePreferenceDialog.TAG);
        driver.settle();
        // Before any values arrive, the confirm button is disabled and the values list is absent.
        assertFalse(driver.find("button1").isEnabled());
        assertNull(driver.find("available_values_list"));

        // Setting the values replaces the loading state with the list and enables confirming.
        dialog.setSelectableValues(Arrays.asList("Band A", "Band B"));
        driver.settle();

        assertTrue(driver.find("button1").isEnabled());
        assertTrue(shows("Band B"));
    }
}
