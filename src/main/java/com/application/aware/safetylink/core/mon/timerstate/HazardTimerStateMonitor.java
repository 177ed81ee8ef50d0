/*
 * Hazard-timer variant of BaseTimerStateMonitor. It ties the base state logic to the hazard timer
 * type and notification id, and treats only TIMER_NOT_USED as an invalid time. It formats hazard
 * texts, inserting either the timer's ten-code text or a localized label depending on the codeType
 * flag that the base class derives from preferences.
 */
package com.application.aware.safetylink.core.mon.timerstate;

import android.content.Context;

import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.mon.MonitorCenterState;
import com.lanneza.android.lanneza.R;

import java.util.List;

import timber.log.Timber;

/**
 * TimerStateMonitor implementation for the hazard timer.
 */
public class HazardTimerStateMonitor extends BaseTimerStateMonitor {

    private static final String TAG = "HazardTimerStateMonitor";
    /**
     * canHandle matches this type, and MonitorCenterState time lookups use it.
     */
    private static final MONITOR_CENTER_STATE STATE = MONITOR_CENTER_STATE.HAZARD_TIMER;
    private static final int NOTIFICATION_ID = R.integer.notificationLanneZaWarningHazardID;

    public HazardTimerStateMonitor(List<Long> warningTimes) {
        super(STATE, NOTIFICATION_ID, warningTimes);
    }

    @Override
    public boolean isTimeValid() {
        // Unlike the safety monitor, a disabled-by-user time still counts as valid here.
        return getTimeMs() != MonitorCenterState.TIMER_NOT_USED;
    }

    @Override
    protected String getNotificationTitle(MonitorCenterState.NotificationState state, Context context, boolean codeType) {
        String returnString = "";
        // Only WARNING and OVERDUE reach these methods from the base class; any other state logs
        // and yields an empty string.
        switch (state) {
            case WARNING:
                // The expiring title takes the short label, while the expired title takes the full
                // one.
                returnString = String.format(context.getString(R.string.notification_hazard_expiring), codeType ? MONITOR_CENTER_STATE.HAZARD_TIMER.code10Text : context.getString(R.string.notification_hazard_short));
                break;
            case OVERDUE:
                returnString = String.format(context.getString(R.string.notification_hazard_expired), codeType ? MONITOR_CENTER_STATE.HAZARD_TIMER.code10Text : context.getString(R.string.notification_hazard));
                break;
            default:
                Timber.tag(TAG).w("[getNotificationTitle] is called for unrecognized timer type = %s", state.name());
                break;
        }
        return returnString;
    }

    @Override
    protected String getNotificationMessage(MonitorCenterState.NotificationState state, Context context, boolean codeType) {
        String returnString = "";
        switch (state) {
            case WARNING:
            case OVERDUE:
                // Both states share one long reset/cancel text built with the full label.
                returnString = String.format(context.getString(R.string.notification_hazard_reset_cancel_long), codeType ? MONITOR_CENTER_STATE.HAZARD_TIMER.code10Text : context.getString(R.string.notification_hazard));
                break;
            default:
                Timber.tag(TAG).w("[getNotificationTitle] is called for unrecognized timer type = %s", state.name());
                break;
        }
        return returnString;
    }

    @Override
    protected String getNotificationShorterMessage(MonitorCenterState.NotificationState state, Context context, boolean codeType) {
        String returnString = "";
        switch (state) {
            case WARNING:
            case OVERDUE:
                // The short variant pairs with the short label.
                returnString = String.format(context.getString(R.string.notification_hazard_reset_cancel_short), codeType ? MONITOR_CENTER_STATE.HAZARD_TIMER.code10Text : context.getString(R.string.notification_hazard_short));
                break;
            default:
                Timber.tag(TAG).w("[getNotificationTitle] is called for unrecognized timer type = %s", state.name());
                break;
        }
        return returnString;
    }
}
