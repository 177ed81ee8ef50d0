/*
 * Checks the login screen's server-facing flows under Robolectric: a rejected password, an email
 * login that stores regions and countries through Sugar ORM, remember-me on a second launch, the
 * forgot-password dialog, the server picker and help. Most tests call StandIns.start() first,
 * directly or through SignIn.as. The server-list and help tests do not, and only look at local
 * screens. The last test calls AuthErrorParser directly, with no screen at all.
 */
package com.application.aware.safetylink.screens.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.application.aware.safetylink.data.models.Country;
import com.application.aware.safetylink.data.models.Region;
import com.application.aware.safetylink.screens.main.MainActivity;
import com.application.aware.safetylink.screens.main.NavigationControllerActivity;
import com.application.aware.safetylink.screens.preferences.help.HelpActivity;
import com.application.aware.safetylink.testing.AppDriver;
import com.application.aware.safetylink.testing.StandIns;
import com.google.android.material.textfield.TextInputLayout;
import com.lanneza.android.lanneza.R;
import com.orm.SugarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private final AppDriver driver = new AppDriver();

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        assertTrue(SignIn.as(driver, "worker@example.com", "wrong") instanceof LoginActivity);
        // The server's message arrives in a snackbar, and the latest dialog must no longer be
        // showing, so nothing stays open over the error.
        assertEquals("The server reported an error: Incorrect email or password", driver.text("snackbar_text"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emailLoginDownloadsRegionsAndReachesTheMainScreen() throws Exception {
        assertTrue(SignIn.as(driver, "worker@example.com", "Safe-Work-1") instanceof MainActivity);
        // The counts, three regions and two countries, must match what the login downloads and
        // saves as Sugar records.
        assertEquals(3, SugarRecord.count(Region.class));
        assertEquals(2, SugarRecord.count(Country.class));
    }

    @Test
    public void rememberMeLogsInAgainOnTheNextStart() throws Exception {
        StandIns.start();
        driver.launchLauncher();
        driver.allow();
        driver.click("remember_switcher");
        SignIn.submit(driver, "worker@example.com", "Safe-Work-1");

        // A second AppDriver launches the launcher again on the same application, whose stored
        // data now holds the remembered login; it must reach MainActivity within about 10 s
        // without any typing.
        AppDriver nextStart = new AppDriver();
        nextStart.launchLauncher();
        nextStart.allow();
        assertTrue(SignIn.reaches(nextStart, MainActivity.class));
    }

    @Test
    public void forgotPasswordWantsAnEmailThenReportsTheReset() throws Exception {
        StandIns.start();
        driver.launchLauncher();
        driver.click("forgot_password_button");
        // button1 is the dialog's positive button; with the login field still empty, the request
        // is refused and the error is set on login_layout.
        driver.click("button1");
        assertEquals("Enter your email address or call sign", ((TextInputLayout) driver.find("login_layout")).getError());

        driver.type("user_login", "worker@example.com");
        driver.click("forgot_password_button");
        driver.click("button1");
        driver.await("snackbar_text", 10);
        assertEquals("Instructions to reset your password have been sent to your email address", driver.text("snackbar_text"));
    }

    @Test
    public void serverListChangesThePlatform() {
        driver.launchLauncher();
        driver.allow();
        driver.click("platform");
        assertTrue(driver.activity() instanceof NavigationControllerActivity);

        ListView list = driver.activity().findViewById(android.R.id.list);
        // Clicking the row at position 1 chooses Channel.values()[1]; settle runs the pending work
        // so the choice reaches the platform label.
        list.performItemClick(list.getChildAt(1), 1, 1);
        driver.settle();

        assertEquals(Channel.values()[1].name, driver.text("platform"));
        // The channel's name is shown on screen, while its address is stored under the "platform"
        // key of the user data.
        assertEquals(Channel.values()[1].address, SignIn.userData().getString("platform", null));
    }

    @Test
    public void helpOpens() {
        driver.launchLauncher();
        driver.click("help_me_button");
        assertTrue(driver.activity() instanceof HelpActivity);
    }

    @Test
    public void authErrorsFillTheServersTextIn() {
        // The parser formats string resources; with a null argument, the payload message keeps its
        // prefix and ends with empty error text.
        AuthErrorParser parser = new AuthErrorParser(ApplicationProvider.getApplicationContext());
        assertEquals("Incorrect login or password", parser.parseError(R.string.credentials_incorrect));
        assertEquals("The server reported an error: ", parser.parseError(R.string.payload_error, (String) null));
    }
}
