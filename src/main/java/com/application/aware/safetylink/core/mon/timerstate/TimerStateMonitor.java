package com.application.aware.safetylink.core.mon.timerstate;

import android.content.Context;
import android.content.SharedPreferences;

import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.mon.MonitorCenterState;

/**
 * Watches one monitoring-center timer (its expiry time in epoch ms) and raises warning and
 * overdue notifications for it. MonitorCenterState keeps one per timer type.
 */
public interface TimerStateMonitor {
    /**
     * True when this monitor watches the given timer type.
     */
    boolean canHandle(MONITOR_CENTER_STATE timerType);

    /**
     * Sets a new expiry time and resets the notification state to IDLE.
     */
    void updateTime(long timeMs);

    long getTimeMs();

    /**
     * Takes the timer from the monitoring center's state and re-evaluates at once.
     *
     * @return the new notification state, or IDLE when nothing changed
     */
    MonitorCenterState.NotificationState handleStateChange(SharedPreferences userSharedPrefs, MonitorCenterState monitorCenterState, Context context, Class<?> notificationRedirectActivity);

    /**
     * Re-evaluates the timer once stateCheckIntervalMs has passed since the last check (0 checks
     * at once).
     *
     * @return the new notification state, or IDLE when nothing changed
     */
    MonitorCenterState.NotificationState handleStateChange(SharedPreferences userSharedPrefs, long stateCheckIntervalMs, Context context, Class<?> notificationRedirectActivity);

    MonitorCenterState.NotificationState getCurrentState();

    /**
     * Re-posts the current warning or overdue notification, e.g. after a text-format change.
     */
    void updateTimerStateNotifications(SharedPreferences userSharedPrefs, Context context, Class<?> notificationRedirectActivity);

    /**
     * True when the time is a real expiry (not unused and not disabled by the user).
     */
    boolean isTimeValid();
}
