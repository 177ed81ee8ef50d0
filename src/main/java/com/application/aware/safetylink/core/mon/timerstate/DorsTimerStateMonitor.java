package com.application.aware.safetylink.core.mon.timerstate;

import android.content.Context;

import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.mon.MonitorCenterState;
import com.lanneza.android.lanneza.R;

import java.util.Collections;

/**
 * TimerStateMonitor implementation for the DORS timer (bytes 19..22 of a long MONITOR_STATE
 * message). It has no warning times, so only OVERDUE is ever notified.
 */
public class DorsTimerStateMonitor extends BaseTimerStateMonitor {

    private static final MONITOR_CENTER_STATE STATE = MONITOR_CENTER_STATE.DORS_TIMER;
    /**
     * As with the other timers, the resource identifier itself serves as the notification id.
     */
    private static final int NOTIFICATION_ID = R.integer.notificationLanneZaWarningDorsID;

    public DorsTimerStateMonitor() {
        super(STATE, NOTIFICATION_ID, Collections.emptyList());
    }

    @Override
    public boolean isTimeValid() {
        // Messages without the DORS bytes leave it at 0 (unused).
        return getTimeMs() != MonitorCenterState.TIMER_NOT_USED && getTimeMs() != MonitorCenterState.TIMER_DISABLED_BY_USER;
    }

    /**
     * The DORS timer has no 10-code of its own, so its plain name is used whatever codeType says.
     */
    @Override
    protected String getNotificationTitle(MonitorCenterState.NotificationState state, Context context, boolean codeType) {
        return String.format(context.getString(R.string.notification_dors_expired), STATE.toString(false));
    }

    @Override
    protected String getNotificationMessage(MonitorCenterState.NotificationState state, Context context, boolean codeType) {
        return context.getString(R.string.notification_dors_long);
    }

    @Override
    protected String getNotificationShorterMessage(MonitorCenterState.NotificationState state, Context context, boolean codeType) {
        return context.getString(R.string.notification_dors_short);
    }
}
