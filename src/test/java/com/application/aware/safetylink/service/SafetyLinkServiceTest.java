package com.application.aware.safetylink.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.application.aware.safetylink.ConnectionSelector;
import com.application.aware.safetylink.core.ConnectionStatus;
import com.application.aware.safetylink.core.LanneZaCommunicationsListener;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants.ALONE_ACTION_TYPE;
import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.calamp.ParameterPair;
import com.application.aware.safetylink.core.common.ActivitySendMessage;
import com.application.aware.safetylink.core.common.DeviceUID;
import com.application.aware.safetylink.core.common.SendMessageListener;
import com.application.aware.safetylink.core.communication.CommunicationsState;
import com.application.aware.safetylink.core.mon.MonitorCenterState;
import com.application.aware.safetylink.screens.preferences.messages.MessagesActivity;
import com.application.aware.safetylink.testing.AppDriver;
import com.application.aware.safetylink.testing.StandIns;
import com.lanneza.android.lanneza.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import backend.RestBackend;
import backend.monitor.MonitoringCenter;

/**
 * The monitoring-center link after login: the service's link to the center stand-in, a tracked
 * send through ActivitySendMessage, its timeout, and operator messages.
 */
@RunWith(RobolectricTestRunner.class)
public class SafetyLinkServiceTest {

    /**
     * A new driver per test instance; its constructor destroys the services and activities left by
     * the previous test and resets the shared singletons, so each test starts from a fresh app.
     */
    private final AppDriver driver = new AppDriver();
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void startStandIns() throws Exception {
        // Runs before every test, so each test finds the backends and the monitoring center up.
        StandIns.start();
    }


    /**
     * True only when the view is on screen, has a drawable and that drawable was made from the
     * "on" icon. A missing view, no drawable or any other icon counts as off. The tests use it
     * both to wait for the center's first answer and to see the link drop.
     */
    private boolean monitorIndicatorOn() {
        ImageView mon = (ImageView) driver.find("mon_indicator");
        return mon != null && mon.getDrawable() != null
                && shadowOf(mon.getDrawable()).getCreatedFromResId() == R.drawable.icon_indicator_mon_on;
    }

    /** Logs in as the seeded worker and waits for the center's first answer. */
    private SafetyLinkService logIn() throws InterruptedException {
        driver.logIn("worker@example.com");
        // Fails the test, printing the screen, if the indicator is not on within 15 s. The service
        // is looked up only afterwards, and it is null if the app never started it.
        driver.until(this::monitorIndicatorOn, 15);
        return driver.service(SafetyLinkService.class);
    }

    /** Sends the action as a screen does: an ActivitySendMessage fed by the service's callbacks. */
    private List<Integer> send(SafetyLinkService service, ALONE_ACTION_TYPE action, ParameterPair... parameters) {
        // Result types are kept in arrival order, with -1 for a failed transmit. It is a
        // CopyOnWriteArrayList, so the polling test can read it while callbacks add to it.
        List<Integer> results = new CopyOnWriteArrayList<>();
        ActivitySendMessage sender = new ActivitySendMessage(service, new SendMessageListener() {
            @Override
            public void sendResult(int code, Object info, int resultType) {
                results.add(resultType);
            }

            @Override
            public void onTransmitFailed(ALONE_ACTION_TYPE failed, String reason) {
                results.add(-1);
            }
        }, app);
        // Transmit results and MONITOR_STATE signals are forwarded to the sender, which is how it
        // learns of the send and of the center's confirmation. The other callbacks are ignored.
        service.addLanneZaCommunicationsListener(new LanneZaCommunicationsListener() {
            @Override
            public void onCommunicationsTransmitResult(boolean sent, int messageId, String text) {
                sender.TransmitResult(sent, messageId, text);
            }

            @Override
            public void onCommunicationsSignalService(CalAMP_Constants.ALONE_MESSAGE_TYPE type, Object payload) {
                if (type == CalAMP_Constants.ALONE_MESSAGE_TYPE.MONITOR_STATE) {
                    sender.ReceiveConfirm((MonitorCenterState) payload);
                }
            }

            @Override
            public void onCommunicationsConnectionStatusChange(ConnectionStatus status) {
            }

            @Override
            public void onCommunicationsStateChange(CommunicationsState state) {
            }

            @Override
            public void onCommunicationsStatusChange(CommunicationsState.Status status, String text) {
            }
        });
        // Send must accept the action, or the test fails here instead of waiting for results that
        // never come.
        assertTrue(sender.Send(action, Arrays.asList(parameters)));
        return results;
    }

    private List<Integer> signOn(SafetyLinkService service, long signOffSeconds) {
        // The sign-off time is absolute epoch seconds, narrowed to int, passed as the
        // STOP_MONITORING_TIME parameter.
        return send(service, ALONE_ACTION_TYPE.MONITORING_ON,
                new ParameterPair(CalAMP_Constants.DATA_TYPES.STOP_MONITORING_TIME, (int) signOffSeconds));
    }

    private String mobileId() {
        return new DeviceUID(app).DeviceId;
    }

    @Test
    public void afterLoginTheServiceLinksToTheCenterAndShowsItsState() throws Exception {
        assertNotNull(logIn());

        MonitoringCenter.Device device = MonitoringCenter.device(mobileId());
        assertNotNull(device);
        // The center's state ordinal is mapped through MONITOR_CENTER_STATE.getEnum, and its
        // toString(false) text must equal what the lanneza_state view shows.
        assertEquals(MONITOR_CENTER_STATE.getEnum(device.state.ordinal()).toString(false), driver.text("lanneza_state"));
    }

    @Test
    public void signOnIsSentThenConfirmedAndTheCenterStateShows() throws Exception {
        SafetyLinkService service = logIn();
        // Eight hours ahead in epoch seconds, e.g. now 1000 gives 1000 + 28800 = 29800.
        long signOff = System.currentTimeMillis() / 1000 + 8 * 3600;

        List<Integer> results = signOn(service, signOff);

        driver.until(() -> results.size() >= 2, 10);
        // Exactly two results are expected, in this order: the transmit went out, then the
        // center's state confirmed it.
        assertEquals(Arrays.asList(ActivitySendMessage.TRANSMIT_SUCCESS, ActivitySendMessage.RECEIVED_CONFIRM), results);
        MonitoringCenter.Device device = MonitoringCenter.device(mobileId());
        assertEquals(MonitoringCenter.State.ON, device.state);
        assertEquals(signOff, device.signOffTime);
        // The service keeps the timer in milliseconds, so 29800 s reads as 29800000 ms.
        assertEquals(signOff * 1000, service.GetCurrentMonitorState().getTimeMs(MONITOR_CENTER_STATE.SIGN_OFF_TIMER));
        driver.until(() -> driver.text("lanneza_state").equals("Normal"), 5);
        assertEquals("ON", SafetyLinkService.strMonitorState);
    }

    @Test
    public void withTheCenterStoppedTheSenderTimesOutAndTheRequestGoesOutOnReconnect() throws Exception {
        SafetyLinkService service = logIn();
        // From here the center is down; the finally block restarts it even if an assertion fails.
        MonitoringCenter.stop();
        try {
            driver.until(() -> !monitorIndicatorOn(), 5);

            List<Integer> results = signOn(service, System.currentTimeMillis() / 1000 + 3600);
            // The senders wait 540 s when the center configured no timeout.
            shadowOf(Looper.getMainLooper()).idleFor(541, TimeUnit.SECONDS);
            driver.until(() -> !results.isEmpty(), 10);

            // The timeout is the only result: no transmit success came while the center was
            // stopped.
            assertEquals(Arrays.asList(ActivitySendMessage.MONITOR_TIMEOUT), results);
        } finally {
            StandIns.startMonitoringCenter();
        }
        // Once the restarted center answers, its record shows ON, so the queued sign-on reached it
        // after reconnecting.
        driver.until(this::monitorIndicatorOn, 10);
        assertEquals(MonitoringCenter.State.ON, MonitoringCenter.device(mobileId()).state);
    }

    @Test
    public void assetDisabledByTheCenterIsAlertedUntilEnabledAgain() throws Exception {
        logIn();
        try {
            // The center reports whether it found the device; the finally block re-enables it even
            // on failure, so later tests see an enabled asset.
            assertTrue(MonitoringCenter.setDisabled(mobileId(), true));
            driver.until(() -> driver.text("lanneza_state").equals("Disabled"), 5);
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(alert.isShowing());
            assertEquals(app.getString(R.string.disabled_message),
                    ((TextView) alert.findViewById(android.R.id.message)).getText().toString());

            assertTrue(MonitoringCenter.setDisabled(mobileId(), false));
            // Re-enabling must dismiss the same alert within 5 s.
            driver.until(() -> !alert.isShowing(), 5);
        } finally {
            MonitoringCenter.setDisabled(mobileId(), false);
        }
        // With the asset enabled again and no sign-on sent in this test, the state text falls back
        // to "Off".
        assertEquals("Off", driver.text("lanneza_state"));
    }

    @Test
    public void operatorMessageShowsAsNotificationThenAsDialogOnTheMessagesScreen() throws Exception {
        logIn();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        assertTrue(MonitoringCenter.sendText(mobileId(), "Dispatch", "Call the office"));
        // The notification id is the R.integer resource id itself; the loop polls up to 5 s for it
        // to be posted.
        driver.until(() -> shadowOf(notifications).getNotification(R.integer.notificationLanneZaNewMessage) != null, 5);
        Notification notification = shadowOf(notifications).getNotification(R.integer.notificationLanneZaNewMessage);
        assertEquals("Dispatch", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Call the office", notification.extras.getString(Notification.EXTRA_TEXT));

        // Firing the notification's intent starts an activity, which only the driver's settle
        // opens and pushes on its stack.
        notification.contentIntent.send();
        driver.settle();
        assertTrue(driver.activity() instanceof MessagesActivity);
        assertTrue(MonitoringCenter.sendText(mobileId(), "Dispatch", "Stay put"));
        driver.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5);

        assertEquals("Stay put", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // On the messages screen, a new message shows as a dialog and no new-message notification
        // is left posted.
        assertNull(shadowOf(notifications).getNotification(R.integer.notificationLanneZaNewMessage));
    }

    @Test
    public void aConnectivityCheckTheServerNeverAnswersEndsOfflineWithinSeconds() throws Exception {
        RestBackend.stop();
        try (ServerSocket silent = new ServerSocket(443, 1, InetAddress.getByName(System.getProperty("standins.ip", "127.0.0.1")))) {
            Thread peer = new Thread(() -> {
                try (Socket socket = silent.accept()) {
                    Thread.sleep(15000); // accepts, answers nothing, then hangs up
                } catch (Exception ignored) {
                }
            });
            // A daemon thread, so the 15 s sleep cannot keep the JVM running after the test.
            peer.setDaemon(true);
            peer.start();
            List<String> results = new CopyOnWriteArrayList<>();
            new ConnectionSelector().isOnline(new ConnectionSelector.OnlineCallback() {
                @Override
                public void online() {
                    results.add("online");
                }

                @Override
                public void offline() {
                    results.add("offline");
                }
            });
            long start = System.nanoTime();
            // Runs the main looper's pending work; by the time it returns, the check must have
            // reported offline exactly once.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("offline"), results);
            // Measured in real time, so the check must give up on the silent server well before
            // its 15 s hang-up.
            assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(10));
        } finally {
            StandIns.startBackend();
        }
    }
}
