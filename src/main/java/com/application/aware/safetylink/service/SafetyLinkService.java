package com.application.aware.safetylink.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.bivy.app.BivyConnection;
import com.application.aware.safetylink.core.ConnectionStatus;
import com.application.aware.safetylink.core.IndicatorStatus;
import com.application.aware.safetylink.core.LanneZaCommunicationsListener;
import com.application.aware.safetylink.core.LanneZaUIRequestsListener;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.calamp.CalAMP_EventBasic;
import com.application.aware.safetylink.core.calamp.CalAMP_EventReport;
import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.calamp.ParameterPair;
import com.application.aware.safetylink.core.common.DeviceUID;
import com.application.aware.safetylink.core.communication.CommunicationsState;
import com.application.aware.safetylink.core.communication.CommunicationsThread;
import com.application.aware.safetylink.core.communication.CommunicationsThreadCallback;
import com.application.aware.safetylink.core.companion.IndicatorImageManager.IndicatorState;
import com.application.aware.safetylink.core.location.LocationPosition;
import com.application.aware.safetylink.core.mon.MonitorCenterConfigurationInformation;
import com.application.aware.safetylink.core.mon.MonitorCenterState;
import com.application.aware.safetylink.core.mon.MonitorCenterTextMessage;
import com.application.aware.safetylink.data.models.MessageRecord;
import com.application.aware.safetylink.data.repository.IoTHubConnectionStringRepository;
import com.application.aware.safetylink.ioc.AppComponent;
import com.application.aware.safetylink.screens.main.MainActivity;
import com.application.aware.safetylink.screens.main.timer.SafetyTimer;
import com.application.aware.safetylink.screens.main.timer.SafetyTimerContext;
import com.application.aware.safetylink.screens.preferences.messages.MessagesActivity;
import com.application.aware.safetylink.utils.AppBridge;
import com.application.aware.safetylink.utils.Utils;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.lanneza.android.lanneza.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;
import timber.log.Timber;

/**
 * Runs the monitoring-center link while the user is logged in. Utils.startService starts it after
 * login (and asks it, with the Serializable extra "RequestType", to refresh its notifications);
 * Utils.stopService stops it at logout. Presenters bind to it through LocalBinder.
 * <p>
 * It fetches the connection string from IoTHubConnectionStringRepository (again every 30 s until
 * one works), runs a CommunicationsThread with it, and relays every link callback to the
 * LanneZaCommunicationsListeners on the main thread (transmit results and inbound messages also
 * to the shared SafetyTimer, which it binds while it runs), after updating its own state first: the
 * current MonitorCenterState (and the timer notifications it drives), strMonitorState, the
 * indicators and the foreground notification. Indicator changes that do not come with a link
 * state are relayed as onCommunicationsStateChange too; GetCurrentIndicatorStatus then holds them.
 * <p>
 * Indicators: SVR follows the TCP connection (ACTIVE while connecting). MON is GOOD once the
 * center answers, ACTIVE while a request waits for its answer, BAD while the link is down or after
 * a monitor timeout; its time is the last answer's delay. GPS is GOOD with a live fix of at most
 * 5 minutes, ACTIVE while searching, REQUIRE_ACTION without permission or with GPS off. Bivy
 * follows the Bivy connection.
 * <p>
 * Operator text messages are stored as MessageRecords, announced with the local broadcast
 * MESSAGE_ALERT and shown as a notification.
 */
public class SafetyLinkService extends Service implements CommunicationsThreadCallback {
    private static final String TAG = "SafetyLinkService";

    public static final String REQUEST_TYPE = "RequestType";
    public static final String MESSAGE_ALERT = "com.gps1.service.LanneZaService.message_alert";
    public static final String MESSAGE_ALERT_FROM = "message_alert_from";
    public static final String MESSAGE_ALERT_MSG = "message_alert_msg";
    public static final String MESSAGE_ALERT_ID = "message_alert_id";

    private static final String CHANNEL_STATE = "SafetyLinkState";
    private static final String CHANNEL_MESSAGES = "SafetyLinkMessages";
    private static final long CONNECTION_RETRY_MS = 30_000L;
    private static final long TICK_MS = 10_000L;
    private static final long GPS_INTERVAL_MS = 10_000L;
    private static final long GPS_FIX_MAX_AGE_MS = 5 * 60_000L;

    /**
     * "ON" while the monitoring center reports an on-duty state (MONITOR_CENTER_STATE.isOn),
     * otherwise "OFF".
     */
    public static volatile String strMonitorState = "OFF";

    public enum ServiceRequestType {
        /** The text presentation changed: post the notifications again in the new wording. */
        UPDATE_NOTIFICATION
    }

    public class LocalBinder extends Binder {
        public SafetyLinkService getService() {
            return SafetyLinkService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final List<LanneZaCommunicationsListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IndicatorStatus indicatorStatus = new IndicatorStatus();

    private volatile CommunicationsState communicationsState = new CommunicationsState();
    private volatile CommunicationsThread link;
    private volatile long monitorTimeoutMs;
    private volatile LocationPosition lastLocation;
    private MonitorCenterState currentMonitorState;
    /** elapsedRealtime of the request awaiting the center's answer; 0 when none. */
    private long requestSentAt;
    /** elapsedRealtime of the last live GPS fix; 0 when none. */
    private long lastFixAt;
    private boolean locationUpdatesOn;
    private boolean destroyed;

    private SharedPreferences userData;
    private AppBridge appBridge;
    /** The shared timer: bound to a fresh SafetyTimerContext while this service runs. */
    private SafetyTimer safetyTimer;
    private IoTHubConnectionStringRepository connectionStringRepository;
    private Call<?> connectionStringCall;
    private NotificationManager notificationManager;
    private LocationManager locationManager;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastFixAt = SystemClock.elapsedRealtime();
            setLastLocation(location);
            updateGpsIndicator();
        }

        @Override
        public void onProviderEnabled(String provider) {
            updateGpsIndicator();
        }

        @Override
        public void onProviderDisabled(String provider) {
            updateGpsIndicator();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /** Every 10 s: GPS and Bivy indicators, and the timer warning/overdue notifications. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!locationUpdatesOn) {
                startLocationUpdates();
            }
            updateGpsIndicator();
            if (indicatorStatus.setStatusOfBivy(BivyConnection.getObject().isBivyConnected()
                    ? IndicatorState.GOOD : IndicatorState.BAD)) {
                indicatorsChanged();
            }
            // An interval of 0: every monitor is evaluated now; each acts only on a change.
            currentMonitorState.checkForNotifications(userData, 0, SafetyLinkService.this, MainActivity.class);
            mainHandler.postDelayed(this, TICK_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        AppComponent component = ((MyApp) getApplication()).getComponent();
        userData = component.userData();
        appBridge = component.appBridge();
        safetyTimer = component.safetyTimer();
        safetyTimer.bindService(new SafetyTimerContext());
        connectionStringRepository = component.ioTHubConnectionStringRepository();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        currentMonitorState = new MonitorCenterState(MONITOR_CENTER_STATE.INVALID, this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_STATE,
                    getString(R.string.link_channel_state), NotificationManager.IMPORTANCE_LOW));
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_MESSAGES,
                    getString(R.string.link_channel_messages), NotificationManager.IMPORTANCE_HIGH));
        }
        startInForeground();
        startLocationUpdates();
        updateGpsIndicator();
        mainHandler.postDelayed(tick, TICK_MS);
        requestConnectionString();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start may come through startForegroundService, which wants startForeground again.
        startInForeground();
        if (intent != null && intent.getSerializableExtra(REQUEST_TYPE) == ServiceRequestType.UPDATE_NOTIFICATION) {
            currentMonitorState.updateTimerStateNotifications(userData, this, MainActivity.class);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        Utils.cancelCall(connectionStringCall);
        connectionStringCall = null;
        CommunicationsThread thread = link;
        link = null;
        if (thread != null) {
            thread.stopLink();
        }
        if (locationUpdatesOn) {
            locationManager.removeUpdates(locationListener);
        }
        listeners.clear();
        safetyTimer.unbindService();
        strMonitorState = "OFF";
        stopForeground(true);
        super.onDestroy();
    }

    public void addLanneZaCommunicationsListener(LanneZaCommunicationsListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLanneZaCommunicationsListener(LanneZaCommunicationsListener listener) {
        listeners.remove(listener);
    }

    /**
     * Never null: INVALID until the center has answered.
     */
    public MonitorCenterState GetCurrentMonitorState() {
        return currentMonitorState;
    }

    public IndicatorStatus GetCurrentIndicatorStatus() {
        return indicatorStatus;
    }

    /**
     * The latest GPS fix (a live one, or the last known one at start); null when there is none.
     */
    public LocationPosition GetLastLocation() {
        return lastLocation;
    }

    public CommunicationsState GetCurrentCommunicationsState() {
        return communicationsState;
    }

    /**
     * The monitor response timeout the center configured, in ms; 0 when it set none (the senders
     * then wait 540 s).
     */
    public long getMonitorTimeoutValue() {
        return monitorTimeoutMs;
    }

    /**
     * A screen is about to send action: the MON indicator waits for the answer from now, and a link
     * that is not up yet is asked for at once.
     */
    public void reportingActivityMessageRequest(CalAMP_Constants.ALONE_ACTION_TYPE action,
                                                LanneZaUIRequestsListener.RequestCause cause) {
        Timber.tag(TAG).i("request %s: %s", action, cause);
        post(() -> {
            markRequestPending();
            if (link == null) {
                requestConnectionString();
            }
        });
    }

    /**
     * Queues an event report for the action with the last location.
     *
     * @return the message id (above 0), or -1 while the link is not running
     */
    public int ActivitySendMessageToServer(CalAMP_Constants.ALONE_ACTION_TYPE action, List<ParameterPair> parameters) {
        CommunicationsThread thread = link;
        if (thread == null) {
            return -1;
        }
        return queue(thread, new CalAMP_EventReport(CalAMP_Constants.ALONE_ACTION_TYPE.getEventCodeType(action),
                thread.getLastLocation(), parameters, this));
    }

    /**
     * Queues a message built by the caller (a generic change info).
     *
     * @return the message id (above 0), or -1 while the link is not running
     */
    public int ActivitySendGeneralMessageToServer(CalAMP_EventBasic message) {
        CommunicationsThread thread = link;
        return thread == null ? -1 : queue(thread, message);
    }

    /**
     * A sender got no answer in time: MON goes BAD and the center's state is polled, so that an
     * answer shows the center is back. May be called on any thread.
     */
    public void ActivityDetectedMonitorTimeout() {
        post(() -> {
            requestSentAt = 0;
            if (indicatorStatus.setStatusOfMON(IndicatorState.BAD, indicatorStatus.responseTimeMON())) {
                indicatorsChanged();
            }
            CommunicationsThread thread = link;
            if (thread != null) {
                thread.queueMessage(new CalAMP_EventReport(CalAMP_Constants.ALONE_ACTION_TYPE.getEventCodeType(
                        CalAMP_Constants.ALONE_ACTION_TYPE.REQUEST_STATE), thread.getLastLocation(), null, this));
            }
        });
    }

    private int queue(CommunicationsThread thread, CalAMP_EventBasic message) {
        int id = thread.queueMessage(message);
        if (id > 0) {
            post(this::markRequestPending);
        }
        return id;
    }

    // ---- CommunicationsThreadCallback: called on the link's threads, handled on the main thread.

    @Override
    public void reportingStatus(CommunicationsState.Status status, String statusMsg) {
        post(() -> {
            indicatorStatus.setStatusOfSVR(status == CommunicationsState.Status.ACTIVE ? IndicatorState.GOOD
                    : status == CommunicationsState.Status.CONNECTING ? IndicatorState.ACTIVE : IndicatorState.BAD);
            if (status != CommunicationsState.Status.ACTIVE) {
                // Until the center answers again after a reconnect.
                requestSentAt = 0;
                indicatorStatus.setStatusOfMON(IndicatorState.BAD, indicatorStatus.responseTimeMON());
            }
            // The indicator changes reach the listeners with the reportingState that follows.
            for (LanneZaCommunicationsListener listener : listeners) {
                listener.onCommunicationsStatusChange(status, statusMsg);
            }
        });
    }

    @Override
    public void reportingState(CommunicationsState state) {
        post(() -> {
            ConnectionStatus previousRoute = communicationsState.connectionStatus.get();
            communicationsState = state;
            for (LanneZaCommunicationsListener listener : listeners) {
                listener.onCommunicationsStateChange(state);
            }
            if (previousRoute != state.connectionStatus.get()) {
                for (LanneZaCommunicationsListener listener : listeners) {
                    listener.onCommunicationsConnectionStatusChange(state.connectionStatus.get());
                }
            }
        });
    }

    @Override
    public void reportingTransmitResult(boolean success, int messageId, String statusMsg) {
        post(() -> {
            for (LanneZaCommunicationsListener listener : listeners) {
                listener.onCommunicationsTransmitResult(success, messageId, statusMsg);
            }
            safetyTimer.onCommunicationsTransmitResult(success, messageId, statusMsg);
        });
    }

    @Override
    public void SignalService(CalAMP_Constants.ALONE_MESSAGE_TYPE type, Object value) {
        post(() -> {
            switch (type) {
                case MONITOR_STATE:
                    onMonitorState((MonitorCenterState) value);
                    break;
                case CONFIGURATION_INFO:
                    monitorTimeoutMs = ((MonitorCenterConfigurationInformation) value).monitorTimeoutMs;
                    break;
                case TEXT_MESSAGE:
                    onTextMessage((MonitorCenterTextMessage) value);
                    break;
                default:
                    break;
            }
            for (LanneZaCommunicationsListener listener : listeners) {
                listener.onCommunicationsSignalService(type, value);
            }
            safetyTimer.onCommunicationsSignalService(type, value, this, true);
        });
    }

    // ---- Main-thread state handling.

    private void post(Runnable runnable) {
        mainHandler.post(() -> {
            if (!destroyed) {
                runnable.run();
            }
        });
    }

    private void requestConnectionString() {
        if (destroyed || link != null || connectionStringCall != null) {
            return;
        }
        IoTHubConnectionStringRepository.Listener listener = new IoTHubConnectionStringRepository.Listener() {
            // REST callbacks may come on any thread.
            @Override
            public void onSuccess(String connectionString) {
                post(() -> {
                    connectionStringCall = null;
                    startLink(connectionString);
                });
            }

            @Override
            public void onFailure(String message) {
                post(() -> {
                    connectionStringCall = null;
                    linkUnavailable(message);
                });
            }
        };
        try {
            connectionStringCall = connectionStringRepository.getIoTHubConnectionString(new DeviceUID(this).DeviceId, listener);
        } catch (InstantiationException e) {
            linkUnavailable(e.getMessage());
        }
    }

    private void startLink(String connectionString) {
        if (link != null) {
            return;
        }
        CommunicationsThread thread = new CommunicationsThread(this, this, new DeviceUID(this));
        if (thread.startLink(connectionString)) {
            link = thread;
        } else {
            // The link has reported why through reportingStatus.
            mainHandler.postDelayed(this::requestConnectionString, CONNECTION_RETRY_MS);
        }
    }

    private void linkUnavailable(String reason) {
        Timber.tag(TAG).w("no monitoring-center connection string: %s", reason);
        for (LanneZaCommunicationsListener listener : listeners) {
            listener.onCommunicationsStatusChange(CommunicationsState.Status.STOPPED, reason);
        }
        mainHandler.postDelayed(this::requestConnectionString, CONNECTION_RETRY_MS);
    }

    private void markRequestPending() {
        requestSentAt = SystemClock.elapsedRealtime();
        if (communicationsState.status.get() == CommunicationsState.Status.ACTIVE
                && indicatorStatus.setStatusOfMON(IndicatorState.ACTIVE, indicatorStatus.responseTimeMON())) {
            indicatorsChanged();
        }
    }

    private void onMonitorState(MonitorCenterState state) {
        long responseTime = indicatorStatus.responseTimeMON();
        if (requestSentAt > 0 && state.actionRequested != CalAMP_Constants.ALONE_ACTION_TYPE.MONITOR_CHANGE
                && state.actionRequested != CalAMP_Constants.ALONE_ACTION_TYPE.REQUEST_STATE) {
            responseTime = SystemClock.elapsedRealtime() - requestSentAt;
            requestSentAt = 0;
        }
        boolean indicatorChanged = indicatorStatus.setStatusOfMON(
                requestSentAt > 0 ? IndicatorState.ACTIVE : IndicatorState.GOOD, responseTime);
        // An "operator accepted" notice confirms a request but is not a state.
        if (!state.monitorAccepts) {
            MONITOR_CENTER_STATE previousState = currentMonitorState.monitorState;
            currentMonitorState.copyFromCheckNotifications(userData, state, this, MainActivity.class);
            strMonitorState = currentMonitorState.isOn() ? "ON" : "OFF";
            updateSafetyTimer(previousState);
            if (state.monitorState != MONITOR_CENTER_STATE.INVALID) {
                appBridge.setAssetDisabled(state.monitorState == MONITOR_CENTER_STATE.DISABLED);
            }
            notificationManager.notify(R.integer.notificationSafetyLinkState, buildStateNotification());
        }
        if (indicatorChanged) {
            indicatorsChanged();
        }
    }

    /**
     * Runs the shared SafetyTimer's displays for the current state: the hazard, assist and
     * emergency timers in their states, the safety timer in the other on-duty ones (its value may
     * also say "none" or "stopped by the user", which SafetyTimer shows as such).
     */
    private void updateSafetyTimer(MONITOR_CENTER_STATE previousState) {
        MONITOR_CENTER_STATE state = currentMonitorState.monitorState;
        if (state == MONITOR_CENTER_STATE.HAZARD && currentMonitorState.isTimeValid(MONITOR_CENTER_STATE.HAZARD_TIMER)) {
            safetyTimer.startHazardTimer(currentMonitorState.getTimeMs(MONITOR_CENTER_STATE.HAZARD_TIMER));
        } else {
            safetyTimer.stopHazardTimer();
        }
        if (currentMonitorState.isOn() && state != MONITOR_CENTER_STATE.HAZARD) {
            safetyTimer.startSafetyTimer(currentMonitorState.getTimeMs(MONITOR_CENTER_STATE.SAFETY_TIMER));
        } else {
            safetyTimer.stopSafetyTimer();
        }
        if (state == MONITOR_CENTER_STATE.ASSIST) {
            safetyTimer.startAssistTimer();
        } else {
            safetyTimer.stopAssistTimer();
            safetyTimer.removeStartAssistTimeMillis();
        }
        if (state == MONITOR_CENTER_STATE.EMERGENCY) {
            safetyTimer.startEmergencyTimer();
        } else {
            safetyTimer.stopEmergencyTimer();
        }
        if (state != previousState) {
            safetyTimer.onMonitorCenterStateChanged(state);
        }
    }

    private void onTextMessage(MonitorCenterTextMessage textMessage) {
        MessageRecord record = new MessageRecord(textMessage.from, textMessage.text, System.currentTimeMillis());
        long id = record.save();
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_MESSAGES)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(textMessage.from.isEmpty() ? getString(R.string.app_name) : textMessage.from)
                .setContentText(textMessage.text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(textMessage.text))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(openActivity(MessagesActivity.class))
                .build();
        // The receivers cancel it by the resource id itself.
        notificationManager.notify(R.integer.notificationLanneZaNewMessage, notification);
        Intent alert = new Intent(MESSAGE_ALERT);
        alert.putExtra(MESSAGE_ALERT_FROM, textMessage.from);
        alert.putExtra(MESSAGE_ALERT_MSG, textMessage.text);
        alert.putExtra(MESSAGE_ALERT_ID, id);
        LocalBroadcastManager.getInstance(this).sendBroadcast(alert);
    }

    private void indicatorsChanged() {
        CommunicationsState state = communicationsState;
        for (LanneZaCommunicationsListener listener : listeners) {
            listener.onCommunicationsStateChange(state);
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void startLocationUpdates() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null || !hasLocationPermission()) {
            return;
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_INTERVAL_MS, 0f,
                    locationListener, Looper.getMainLooper());
            locationUpdatesOn = true;
            Location known = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (known != null && lastLocation == null) {
                setLastLocation(known);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // No permission after all, or no GPS provider on this device.
            Timber.tag(TAG).w(e, "no GPS updates");
        }
    }

    private void setLastLocation(Location location) {
        lastLocation = new LocationPosition(location);
        CommunicationsThread.setLastLocation(lastLocation);
    }

    private void updateGpsIndicator() {
        IndicatorState gps;
        if (!locationUpdatesOn || !hasLocationPermission()
                || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            gps = IndicatorState.REQUIRE_ACTION;
        } else if (lastFixAt > 0 && SystemClock.elapsedRealtime() - lastFixAt <= GPS_FIX_MAX_AGE_MS) {
            gps = IndicatorState.GOOD;
        } else {
            gps = IndicatorState.ACTIVE;
        }
        if (indicatorStatus.setStatusOfGPS(gps)) {
            indicatorsChanged();
        }
    }

    private boolean isTenCodes() {
        return UserOptions.TEXT_PRESENTATION_ENUM.TEN_CODES.valueToDisplay.equals(userData.getString(
                UserOptions.TEXT_PRESENTATION, UserOptions.TEXT_PRESENTATION_DEFAULT.valueToDisplay));
    }

    private PendingIntent openActivity(Class<?> activity) {
        Intent intent = new Intent(this, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getActivity(this, 0, intent, flags);
    }

    /**
     * "Monitoring ON/OFF" over the center's state, worded as the user chose (10-codes or text).
     */
    private Notification buildStateNotification() {
        return new NotificationCompat.Builder(this, CHANNEL_STATE)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(getString(R.string.link_notification_title, strMonitorState))
                .setContentText(currentMonitorState.monitorState.toString(isTenCodes()))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(openActivity(MainActivity.class))
                .build();
    }

    private void startInForeground() {
        Notification notification = buildStateNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The location type needs the location permission; the data-sync type needs none.
            int types = ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                    | (hasLocationPermission() ? ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION : 0);
            startForeground(R.integer.notificationSafetyLinkState, notification, types);
        } else {
            startForeground(R.integer.notificationSafetyLinkState, notification);
        }
    }
}
