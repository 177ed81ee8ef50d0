/*
 * Safety-timer variant of BaseTimerStateMonitor. It binds the base logic to the safety timer type
 * and notification id, rejects both the not-used and disabled-by-user sentinel times, and supplies
 * check-in texts. Its notifications also pass through the base class's shared-time check, which
 * skips one post when the safety expiry equals the shared recorded time.
 */
package com.application.aware.safetylink.core.mon.timerstate;

import android.content.Context;

import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.mon.MonitorCenterState;
import com.lanneza.android.lanneza.R;

import java.util.List;

import timber.log.Timber;

/**
 * TimerStateMonitor implementation for the safety timer.
 */
public class SafetyTimerStateMonitor extends BaseTimerStateMonitor {

    private static final String TAG = "SafetyTimerStateMonitor";
    private static final MONITOR_CENTER_STATE STATE = MONITOR_CENTER_STATE.SAFETY_TIMER;
    private static final int NOTIFICATION_ID = R.integer.notificationLanneZaWarningSafetyID;

    public SafetyTimerStateMonitor(List<Long> warningTimes) {
        super(STATE, NOTIFICATION_ID, warningTimes);
    }

    @Override
    public boolean isTimeValid() {
        // 946684800000L is 2000-01-01 00:00:00 UTC, treated as an unset timer
        return getTimeMs() != MonitorCenterState.TIMER_NOT_USED && getTimeMs() != MonitorCenterState.TIMER_DISABLED_BY_USER;
    }

    @Override
    protected String getNotificationTitle(MonitorCenterState.NotificationState state, Context context, boolean codeType) {
        String returnString = "";
        switch (state) {
            case WARNING:
                // Both titles use the same label; only the format string separates expiring from
                // expired.
                returnString = String.format(context.getString(R.string.notification_safetytimer_expiring), codeType ? MONITOR_CENTER_STATE.SAFETY_TIMER.code10Text : context.getString(R.string.notification_safetytimer));
                break;
            case OVERDUE:
                returnString = String.format(context.getString(R.string.notification_safetytimer_expired), codeType ? MONITOR_CENTER_STATE.SAFETY_TIMER.code10Text : context.getString(R.string.notification_safetytimer));
                break;
            default:
                // Only WARNING and OVERDUE are passed in by the base class; other states log and
                // return an empty string.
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
                // A plain string with no placeholder, so codeType has no effect on the message.
                returnString = context.getString(R.string.notification_safetytimer_checkin_long);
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
                // Unlike the long message, the short text differs between warning and overdue.
                returnString = context.getString(R.string.notification_safetytimer_checkin_reset_short);
                break;
            case OVERDUE:
                returnString = context.getString(R.string.notification_safetytimer_checkin_short);
                break;
            default:
                Timber.tag(TAG).w("[getNotificationTitle] is called for unrecognized timer type = %s", state.name());
                break;
        }
        return returnString;
    }
}
