/*
 * Decodes a monitoring center status message into the current state, requested action, check-in
 * limit, acceptance flag, error code and safety timer mode, and keeps each timer's time in an
 * injected list of TimerStateMonitor objects. Both constructors run injection first, because that
 * list comes from the injected factory. Timer reads, copies and notification checks find the right
 * monitor by asking each one whether it can handle a given MONITOR_CENTER_STATE. The public ones
 * synchronize on that list, which serves as the lock for timer state. The notification methods
 * fold every monitor's result into the most severe NotificationState.
 */
package com.application.aware.safetylink.core.mon;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.bivy.app.utils.BivyShared;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.mon.timerstate.TimerStateMonitor;
import com.application.aware.safetylink.core.mon.timerstate.TimerStateMonitorFactory;
import com.application.aware.safetylink.screens.main.tabs.TabPageFactory;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import timber.log.Timber;

public class MonitorCenterState {
    @Inject
    TimerStateMonitorFactory mTimerStateMonitorFactory;

    @Inject
    TabPageFactory mTabPageFactory;

    private static final String TAG = "MonitorCenterState";
    /**
     * Sentinel time meaning the user switched the timer off; isTimeDisabled compares a monitor's
     * time against it exactly.
     */
    public static final long TIMER_DISABLED_BY_USER = 946684800000L;
    /**
     * Zero matches what getTimeMs returns when no monitor handles the requested timer.
     */
    public static final long TIMER_NOT_USED = 0;
    /**
     * 120 seconds in milliseconds, 120000.
     */
    public static final long MONITOR_RESPONSE_LIMIT = 120 * 1_000;
    /**
     * Assigned once in each constructor from the factory, and used as the lock for every
     * synchronized timer access.
     */
    private final List<TimerStateMonitor> mTimerStateMonitors;
    /**
     * Ordinals rise with severity, IDLE < WARNING < OVERDUE, and the notification methods rely on
     * that order when taking the maximum.
     */
    public enum NotificationState {IDLE, WARNING, OVERDUE}
    public MONITOR_CENTER_STATE monitorState;
    public CalAMP_Constants.ALONE_ACTION_TYPE actionRequested;
    /**
     * In minutes; decoded from message bytes 4 and 5, and converted by getSafetyTimerDurationMs.
     */
    public int checkInLimit;
    public boolean monitorAccepts;
    public long receiveTime;
    public ServerErrorCode errorCode;
    public SafetyTimerMode safetyTimerMode;

    /**
     * Defaults are set first, so an invalid message still leaves a usable object: state INVALID,
     * no action, a 60-minute check-in limit, no error, unknown mode and untouched timers.
     * messageData must not be null, since its length is read before validation.
     */
    public MonitorCenterState(final byte[] messageData, Context context){
        inject(context);
        mTimerStateMonitors = mTimerStateMonitorFactory.getTimerStateMonitors();
        actionRequested = CalAMP_Constants.ALONE_ACTION_TYPE.NULL;
        monitorState = MONITOR_CENTER_STATE.INVALID;
        checkInLimit = 60;
        errorCode = ServerErrorCode.NO_ERROR;
        safetyTimerMode = SafetyTimerMode.UNKNOWN;
        monitorAccepts = false;
        receiveTime = System.currentTimeMillis();

        Timber.tag("DORS_TIMER").d("MonitorCenterState: messageData length=%s", messageData.length);
        // An invalid message returns here and skips the final getModeAllowed step, so monitorState
        // stays INVALID.
        if (!isMessageValid(messageData)){
            Timber.tag("DORS_TIMER").d("message is invalid, length=%s", messageData.length);
            return;
        }
        // Byte 0 is not decoded and matters only to isMessageValid. Multi-byte fields are
        // big-endian, and each byte is masked with 0xff so negative Java bytes read as 0 to 255.
        byte monitorStateByte = messageData[1];
        monitorState = MONITOR_CENTER_STATE.getEnum(monitorStateByte & 0xff);
        byte byte2 = messageData[2];
        byte byte3 = messageData[3];
        // Bytes 2 and 3 form a 16-bit event code, which is then mapped to its action type.
        actionRequested = CalAMP_Constants.EVENT_CODE_TYPE.getAloneActionType(CalAMP_Constants.EVENT_CODE_TYPE.getEnum((((byte2 & 0xff) << 8) | (byte3 & 0xff))));

        byte byte4 = messageData[4];
        byte byte5 = messageData[5];
        // Bytes 0x00 0x3C, for example, give 60.
        checkInLimit = ((byte4 & 0xff) << 8) | (byte5 & 0xff);

        byte byte6 = messageData[6];
        byte byte7 = messageData[7];
        byte byte8 = messageData[8];
        byte byte9 = messageData[9];
        // Bytes 6 to 9 hold the safety timer in seconds; the high byte is cast to long before
        // shifting, so a value of 0x80 or more does not make the result negative as an int shift
        // would. Bytes 00 00 0E 10 give 3600 s, stored as 3600000 ms.
        long safetyTimeMs =
                ((long)(byte6 & 0xff) << 24)
                        | ((long)(byte7 & 0xff) << 16)
                        | ((long)(byte8 & 0xff) << 8)
                        | (byte9 & 0xff);
        safetyTimeMs *= 1000;
        updateTime(MONITOR_CENTER_STATE.SAFETY_TIMER, safetyTimeMs);

        byte byte10 = messageData[10];
        byte byte11 = messageData[11];
        byte byte12 = messageData[12];
        byte byte13 = messageData[13];
        long hazardTimeMs =
                ((long)(byte10 & 0xff) << 24)
                        | ((long)(byte11 & 0xff) << 16)
                        | ((long)(byte12 & 0xff) << 8)
                        | (byte13 & 0xff);
        hazardTimeMs *= 1000;
        // Bytes 10 to 13 carry the hazard timer in the same seconds format.
        updateTime(MONITOR_CENTER_STATE.HAZARD_TIMER, hazardTimeMs);

        byte byte14 = messageData[14];
        byte byte15 = messageData[15];
        byte byte16 = messageData[16];
        byte byte17 = messageData[17];
        long signOffTimeMs =
                ((long)(byte14 & 0xff) << 24)
                        | ((long)(byte15 & 0xff) << 16)
                        | ((long)(byte16 & 0xff) << 8)
                        | (byte17 & 0xff);
        signOffTimeMs *= 1000;
        // Bytes 14 to 17 carry the sign-off timer in the same format.
        updateTime(MONITOR_CENTER_STATE.SIGN_OFF_TIMER, signOffTimeMs);

        byte byte18 = messageData[18];
        // Any non-zero value in byte 18 counts as accepted.
        monitorAccepts = (byte18 != 0);

        Timber.tag("DORS_TIMER").d("messageData.length=%s", messageData.length);

        // A length of 23 or more reads bytes 19 to 22 as the DORS timer and never reads a safety
        // timer mode. Only lengths 21 and 22 read the mode, and they pass validation only with the
        // 0xFF marker in byte 0.
        if (messageData.length >= 23) {
            byte byte19 = messageData[19];
            byte byte20 = messageData[20];
            byte byte21 = messageData[21];
            byte byte22 = messageData[22];
            long dorsTimeMs =
                    ((long)(byte19 & 0xff) << 24)
                            | ((long)(byte20 & 0xff) << 16)
                            | ((long)(byte21 & 0xff) << 8)
                            | (byte22 & 0xff);
            dorsTimeMs *= 1000;
            Timber.tag("DORS_TIMER").d("MonitorCenterState: dorsTime=%s", dorsTimeMs);

            updateTime(MONITOR_CENTER_STATE.DORS_TIMER, dorsTimeMs);
        } else if (messageData.length >= 21) {
            // for dynamic safety timer there might be 2 more bytes carrying the safety timer mode
            byte byte19 = messageData[19];
            byte byte20 = messageData[20];
            safetyTimerMode = SafetyTimerMode.getEnum((byte19 & 0xff) << 8 | (byte20 & 0xff));

            Timber.tag(TAG).d("safety timer mode: %s", safetyTimerMode);
            // The decoded mode is also saved to shared storage in its string form.
            BivyShared.setEnableOrDisableSafetyTimerState(context, safetyTimerMode.toString());
        }
        // Bytes 23 and 24 hold a 16-bit server error code, so a 23- or 24-byte message keeps
        // NO_ERROR.
        if (messageData.length >= 25) {
            byte byte23 = messageData[23];
            byte byte24 = messageData[24];

            int errorCode = (byte23 & 0xff) << 8 | (byte24 & 0xff);
            this.errorCode = ServerErrorCode.getEnum(errorCode);

            Timber.tag("ERROR_CODE").d("error code: %d", this.errorCode.code);
        }

        // Runs last because the factory receives this fully decoded object, and its result
        // replaces the decoded monitor state.
        monitorState = mTabPageFactory.getModeAllowed(this);
    }

    /**
     * Accepts exact lengths 19, 23 and 25, or any length of at least 19 when byte 0 is 0xFF; a
     * 21-byte message, for example, is rejected unless it carries that marker.
     */
    private boolean isMessageValid(@NonNull byte[] messageData) {
        return messageData.length == 19
                || messageData.length == 23
                || messageData.length == 25
                || (messageData.length >= 19 && messageData[0] == (byte)0xFF);
    }

    private void inject(Context context) {
        MyApp myApp = (MyApp)context.getApplicationContext();
        myApp.getComponent().inject(this);
    }

    /**
     * Builds a state with no message data: the given state is kept as is, the check-in limit is 0
     * rather than 60, and no timer is updated.
     */
    public MonitorCenterState(final MONITOR_CENTER_STATE state, Context context){
        inject(context);

        mTimerStateMonitors = mTimerStateMonitorFactory.getTimerStateMonitors();
        actionRequested = CalAMP_Constants.ALONE_ACTION_TYPE.NULL;
        monitorState = state;
        checkInLimit = 0;
        monitorAccepts = false;
        receiveTime = System.currentTimeMillis();
        errorCode = ServerErrorCode.NO_ERROR;
        safetyTimerMode = SafetyTimerMode.UNKNOWN;
    }

    /**
     * Two states differing only in receiveTime or the DORS timer compare equal, because neither is
     * checked. Any other object type, including null, gives false.
     */
    @Override
    public boolean equals(Object object){
        boolean equal = false;
        if(object instanceof MonitorCenterState){
            MonitorCenterState monitorCenterState = (MonitorCenterState)object;
            equal = (monitorState == monitorCenterState.monitorState)
                    && (getTimeMs(MONITOR_CENTER_STATE.SIGN_OFF_TIMER) == monitorCenterState.getTimeMs(MONITOR_CENTER_STATE.SIGN_OFF_TIMER))
                    && (getTimeMs(MONITOR_CENTER_STATE.HAZARD_TIMER) == monitorCenterState.getTimeMs(MONITOR_CENTER_STATE.HAZARD_TIMER))
                    && (getTimeMs(MONITOR_CENTER_STATE.SAFETY_TIMER) == monitorCenterState.getTimeMs(MONITOR_CENTER_STATE.SAFETY_TIMER))
                    && (checkInLimit == monitorCenterState.checkInLimit)
                    && (monitorAccepts == monitorCenterState.monitorAccepts)
                    && (actionRequested == monitorCenterState.actionRequested)
                    && (errorCode == monitorCenterState.errorCode)
                    && (safetyTimerMode == monitorCenterState.safetyTimerMode);
        }
        return equal;
    }

    public void copyFrom(MonitorCenterState monitorCenterState){
        actionRequested = monitorCenterState.actionRequested;
        monitorState = monitorCenterState.monitorState;
        // Timer updates run under the list lock because updateTime takes none itself; unlike
        // equals, this also copies the DORS timer.
        synchronized (mTimerStateMonitors) {
            updateTime(MONITOR_CENTER_STATE.SAFETY_TIMER, monitorCenterState.getTimeMs(MONITOR_CENTER_STATE.SAFETY_TIMER));
            updateTime(MONITOR_CENTER_STATE.HAZARD_TIMER, monitorCenterState.getTimeMs(MONITOR_CENTER_STATE.HAZARD_TIMER));
            updateTime(MONITOR_CENTER_STATE.SIGN_OFF_TIMER, monitorCenterState.getTimeMs(MONITOR_CENTER_STATE.SIGN_OFF_TIMER));
            updateTime(MONITOR_CENTER_STATE.DORS_TIMER, monitorCenterState.getTimeMs(MONITOR_CENTER_STATE.DORS_TIMER));
        }

        checkInLimit = monitorCenterState.checkInLimit;
        monitorAccepts = monitorCenterState.monitorAccepts;
        receiveTime = monitorCenterState.receiveTime;

        errorCode = monitorCenterState.errorCode;
        safetyTimerMode = monitorCenterState.safetyTimerMode;
    }

    public String getMonitorStatus(boolean showSeconds) {
        // Names the first overdue timer in the order hazard, safety, sign-off; if none reports
        // OVERDUE, the result is just " OVERDUE" with a leading space.
        if (monitorState == MONITOR_CENTER_STATE.OVER_DUE) {
            String monitorZoneString = "";
            if (getNotificationState(MONITOR_CENTER_STATE.HAZARD_TIMER) == NotificationState.OVERDUE) {
                monitorZoneString = MONITOR_CENTER_STATE.HAZARD_TIMER.toString(showSeconds);
            } else if (getNotificationState(MONITOR_CENTER_STATE.SAFETY_TIMER) == NotificationState.OVERDUE) {
                monitorZoneString = MONITOR_CENTER_STATE.SAFETY_TIMER.toString(showSeconds);
            } else if (getNotificationState(MONITOR_CENTER_STATE.SIGN_OFF_TIMER) == NotificationState.OVERDUE) {
                monitorZoneString = MONITOR_CENTER_STATE.SIGN_OFF_TIMER.toString(showSeconds);
            }
            return monitorZoneString + " OVERDUE";
        } else{
            return monitorState.toString(showSeconds);
        }
    }

    public boolean isForceLocationRequired(){
        return monitorState == MONITOR_CENTER_STATE.ASSIST ||
                monitorState == MONITOR_CENTER_STATE.EMERGENCY ||
                monitorState == MONITOR_CENTER_STATE.HAZARD;
    }

    public boolean isOn(){
        return MONITOR_CENTER_STATE.isOn(monitorState);
    }
    public boolean isUseAllowed(){
        return MONITOR_CENTER_STATE.isUseAllowed(monitorState);
    }

    /**
     * Copies action and state from currentState, then lets each timer monitor react to
     * currentState, then copies the remaining fields. It returns the most severe state any monitor
     * reports.
     */
    public NotificationState copyFromCheckNotifications(SharedPreferences sharedPreferences, MonitorCenterState currentState, Context context, Class<?> intentClass) {
        actionRequested = currentState.actionRequested;
        monitorState = currentState.monitorState;
        NotificationState resultNotificationState = NotificationState.IDLE;
        synchronized (mTimerStateMonitors) {
            for (TimerStateMonitor timerStateMonitor : mTimerStateMonitors) {
                NotificationState updatedState = timerStateMonitor.handleStateChange(sharedPreferences, currentState, context, intentClass);
                // Keeping the larger ordinal keeps the most severe result, so IDLE, OVERDUE and
                // WARNING fold to OVERDUE; with no monitors the result stays IDLE.
                resultNotificationState = NotificationState.values()[Math.max(updatedState.ordinal(), resultNotificationState.ordinal())];
            }
        }

        checkInLimit = currentState.checkInLimit;
        monitorAccepts = currentState.monitorAccepts;
        receiveTime = currentState.receiveTime;

        errorCode = currentState.errorCode;
        safetyTimerMode = currentState.safetyTimerMode;

        return resultNotificationState;
    }

    /**
     * Uses the same fold as copyFromCheckNotifications, but each monitor checks itself against
     * stateCheckIntervalMs rather than a new state.
     */
    public NotificationState checkForNotifications(SharedPreferences sharedPreferences, long stateCheckIntervalMs, Context context, Class<?> intentClass){
        NotificationState notificationState = NotificationState.IDLE;
        synchronized (mTimerStateMonitors) {
            for (TimerStateMonitor timerStateMonitor : mTimerStateMonitors) {
                NotificationState updatedNotificationState = timerStateMonitor.handleStateChange(sharedPreferences, stateCheckIntervalMs, context, intentClass);
                notificationState = NotificationState.values()[Math.max(updatedNotificationState.ordinal(), notificationState.ordinal())];
            }
        }
        return notificationState;
    }

    public void updateTimerStateNotifications(SharedPreferences sharedPreferences, Context context, Class<?> intentClass) {
        synchronized (mTimerStateMonitors) {
            for (TimerStateMonitor timerStateMonitor : mTimerStateMonitors) {
                timerStateMonitor.updateTimerStateNotifications(sharedPreferences, context, intentClass);
            }
        }
    }

    /**
     * If neither timer has a monitor, both read as 0 and this returns true.
     */
    public boolean areSafetyAndShiftTimersAligned() {
        return (getTimeMs(MONITOR_CENTER_STATE.SAFETY_TIMER) ==
                getTimeMs(MONITOR_CENTER_STATE.SIGN_OFF_TIMER));
    }

    @Override
    public String toString(){
        return "State: " + this.monitorState.getPlainText();
    }

    /**
     * Returns the first matching monitor's time, or 0 with a warning when no monitor matches.
     */
    public long getTimeMs(MONITOR_CENTER_STATE monitorCenterState) {
        synchronized (mTimerStateMonitors) {
            for (TimerStateMonitor timerStateMonitor : mTimerStateMonitors) {
                if (timerStateMonitor.canHandle(monitorCenterState)) {
                    return timerStateMonitor.getTimeMs();
                }
            }
        }

        Timber.tag(TAG).w("[getTimeMs] TimerStateMonitor isn't found for required monitor state = %s", monitorCenterState.getPlainText());
        return 0;
    }

    /**
     * Only the first monitor that can handle the timer is updated. No lock is taken here, so
     * callers on a shared object must hold mTimerStateMonitors, as copyFrom does.
     */
    private void updateTime(MONITOR_CENTER_STATE monitorCenterState, long timeMs){
        for (TimerStateMonitor timerStateMonitor : mTimerStateMonitors) {
            if(timerStateMonitor.canHandle(monitorCenterState)){
                timerStateMonitor.updateTime(timeMs);
                return;
            }
        }

        Timber.tag(TAG).w("[updateTime] TimerStateMonitor isn't found for required monitor state = %s", monitorCenterState.getPlainText());
    }

    /**
     * Falls back to IDLE when no monitor handles the timer, so getMonitorStatus then skips that
     * timer.
     */
    public NotificationState getNotificationState(MONITOR_CENTER_STATE monitorCenterState) {
        synchronized (mTimerStateMonitors) {
            for (TimerStateMonitor timerStateMonitor : mTimerStateMonitors) {
                if(timerStateMonitor.canHandle(monitorCenterState)){
                    return timerStateMonitor.getCurrentState();
                }
            }
        }

        Timber.tag(TAG).w("[getNotificationState] TimerStateMonitor isn't found for required monitor state = %s", monitorCenterState.getPlainText());
        return NotificationState.IDLE;
    }

    /**
     * Returns false when no monitor handles the timer.
     */
    public boolean isTimeValid(MONITOR_CENTER_STATE monitorCenterState) {
        synchronized (mTimerStateMonitors) {
            for (TimerStateMonitor timerStateMonitor : mTimerStateMonitors) {
                if(timerStateMonitor.canHandle(monitorCenterState)){
                    return timerStateMonitor.isTimeValid();
                }
            }
        }

        Timber.tag(TAG).w("[isTimeValid] TimerStateMonitor isn't found for required monitor state = %s", monitorCenterState.getPlainText());
        return false;
    }

    /**
     * A timer counts as disabled only when its stored time equals TIMER_DISABLED_BY_USER exactly;
     * no matching monitor gives false.
     */
    public boolean isTimeDisabled(MONITOR_CENTER_STATE monitorCenterState){
        synchronized (mTimerStateMonitors) {
            for (TimerStateMonitor timerStateMonitor : mTimerStateMonitors) {
                if(timerStateMonitor.canHandle(monitorCenterState)){
                    return timerStateMonitor.getTimeMs() == TIMER_DISABLED_BY_USER;
                }
            }
        }

        Timber.tag(TAG).w("[isTimeValid] TimerStateMonitor isn't found for required monitor state = %s", monitorCenterState.getPlainText());
        return false;
    }

    /**
     * checkInLimit is in minutes, so the message default of 60 gives 3600000 ms.
     */
    public long getSafetyTimerDurationMs () {
        return TimeUnit.MINUTES.toMillis(checkInLimit);
    }

    /**
     * Returns the stored minute value, not milliseconds.
     */
    public long setSafetyTimerDurationMinutes (int min) {
        checkInLimit = min;
        return min;
    }
}
