package com.application.aware.safetylink.core.mon.timerstate;

import android.content.Context;

import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.mon.MonitorCenterState;
import com.lanneza.android.lanneza.R;

import java.util.List;

import timber.log.Timber;

/**
 * TimerStateMonitor implementation for the sign-off timer, the planned end of the shift.
 */
public class SignOffTimerStateMonitor extends BaseTimerStateMonitor {

    private static final String TAG = "SignOffTimerStateMonitor";
    private static final MONITOR_CENTER_STATE STATE = MONITOR_CENTER_STATE.SIGN_OFF_TIMER;
    /**
     * As with the other timers, the resource identifier itself serves as the notification id.
     */
    private static final int NOTIFICATION_ID = R.integer.notificationLanneZaWarningSignOffID;

    public SignOffTimerStateMonitor(List<Long> warningTimes) {
        super(STATE, NOTIFICATION_ID, warningTimes);
    }

    @Override
    public boolean isTimeValid() {
        // 0 means signed off (no sign-off time); the user-disabled marker is no real time either.
        return getTimeMs() != MonitorCenterState.TIMER_NOT_USED && getTimeMs() != MonitorCenterState.TIMER_DISABLED_BY_USER;
    }

    @Override
    protected String getNotificationTitle(MonitorCenterState.NotificationState state, Context context, boolean codeType) {
        String returnString = "";
        switch (state) {
            case WARNING:
                returnString = String.format(context.getString(R.string.notification_signoff_expiring), getTimerName(context, codeType));
                break;
            case OVERDUE:
                returnString = String.format(context.getString(R.string.notification_signoff_expired), getTimerName(context, codeType));
                break;
            default:
                Timber.tag(TAG).w("[getNotificationTitle] is called for unrecognized timer type = %s", state.name());
                break;
        }
        return returnString;
    }

    @Override
    protected String getNotificationMessage(MonitorCenterState.NotificationState state, Context context, boolean codeType) {
        // Warning and overdue share one message: sign off or extend the shift.
        return context.getString(R.string.notification_signoff_long);
    }

    @Override
    protected String getNotificationShorterMessage(MonitorCenterState.NotificationState state, Context context, boolean codeType) {
        return context.getString(R.string.notification_signoff_short);
    }

    private String getTimerName(Context context, boolean codeType) {
        return codeType ? STATE.code10Text : context.getString(R.string.notification_signoff);
    }
}
