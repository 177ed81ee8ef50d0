/*
 * Tracks one timer's expiry time and turns it into IDLE, WARNING or OVERDUE states, posting or
 * cancelling a system notification when the state changes. Callers either poll handleStateChange
 * with a check interval or push a new expiry through the MonitorCenterState overload. Both paths
 * go through getNewState, which classifies the time, and then handleTimerStateChange, which acts
 * only on a change. Subclasses supply the notification texts and the isTimeValid rule. A static
 * time field is shared by every instance, so the sign-off monitor's expiry can suppress a safety
 * notification for the same time.
 */
package com.application.aware.safetylink.core.mon.timerstate;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.mon.MonitorCenterState;
import com.application.aware.safetylink.utils.NotificationHelper;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.lanneza.android.lanneza.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base implementation of a timer state monitor class. Subclasses
 * should implement the abstract methods to specialize the monitor
 * for particular events associated with a unique timer.
 */
public abstract class BaseTimerStateMonitor implements TimerStateMonitor {

    private MONITOR_CENTER_STATE mTimerType;
    /**
     * Last state acted on; handleTimerStateChange compares against it so that each transition
     * notifies only once.
     */
    private MonitorCenterState.NotificationState mState = MonitorCenterState.NotificationState.IDLE;
    /**
     * Lead times in ms before expiry. getNewState returns WARNING for the first entry that covers
     * the remaining time, so order matters; the factory sorts them ascending.
     */
    private final List<Long> mWarningTimes = new ArrayList<>();
    /**
     * Expiry as wall-clock ms, compared with System.currentTimeMillis.
     */
    private long mTimeMs;
    /**
     * elapsedRealtime of the first throttled check; 0 means not yet set.
     */
    private long mLastCheckTimeMs;
    /**
     * Lead time of the last matched warning, used to notify again when a closer warning is
     * crossed.
     */
    private long mPreviousWarningTimeMs = 0;
    private int mNotificationId;
    private boolean mTimerNotificationsEnabled;
    /**
     * Static, so shared across all monitors: it is set from the sign-off monitor's time and
     * checked against the safety monitor's time in createNotification.
     */
    private static long mPreviousTimeMs;

    /**
     * @param timerType which is the specific type of the timer
     * @param notificationId which is id associated with the specified timer
     * @param warningTimes which is a list of warning times in ms (to trigger visible warnings to the user)
     */
    public BaseTimerStateMonitor(MONITOR_CENTER_STATE timerType,
                                 int notificationId,
                                 List<Long> warningTimes) {
        // Read once here; when false, createNotification posts and broadcasts nothing.
        mTimerNotificationsEnabled = MyApp.getAppContext().getResources().getBoolean(R.bool.timer_notifications_enabled);
        mTimerType = timerType;
        mNotificationId = notificationId;
        // Copied into this monitor's own list, so later changes to the caller's list don't affect
        // it.
        mWarningTimes.addAll(warningTimes);
        mPreviousTimeMs = mTimeMs;
        // Starts with expiry 0 and state IDLE until a real time arrives.
        updateTime(0);
    }

    protected abstract String getNotificationTitle(MonitorCenterState.NotificationState notificationState, Context context, boolean codeType);

    protected abstract String getNotificationMessage(MonitorCenterState.NotificationState notificationState, Context context, boolean codeType);

    protected abstract String getNotificationShorterMessage(MonitorCenterState.NotificationState notificationState, Context context, boolean codeType);

    @Override
    public boolean canHandle(MONITOR_CENTER_STATE timerType) {
        return mTimerType.equals(timerType);
    }

    @Override
    public void updateTime(long timeMs) {
        mTimeMs = timeMs;
        // Clearing the check time restarts the throttle. Resetting to IDLE makes the next WARNING
        // or OVERDUE count as a change, so it notifies again.
        mLastCheckTimeMs = 0;
        mState = MonitorCenterState.NotificationState.IDLE;
    }

    //return stored timerState in TimerStateMonitor
    @Override
    public long getTimeMs() {
        return mTimeMs;
    }

    //checks the timer once the check interval has passed and triggers a new state if necessary
    //returns the new state, or IDLE if nothing changed
    @Override
    public MonitorCenterState.NotificationState handleStateChange(SharedPreferences userSharedPrefs, long stateCheckIntervalMs, Context context, Class<?> notificationRedirectActivity) {
        long currentTimeMs = SystemClock.elapsedRealtime();
        // mLastCheckTimeMs is set only while it is zero. The throttle therefore delays calls only
        // until one interval after the first check; after that, every call is evaluated until
        // updateTime resets it.
        if (mLastCheckTimeMs == 0) {
            mLastCheckTimeMs = currentTimeMs;
        }
        // An interval of 0 disables throttling, which the MonitorCenterState overload relies on.
        // The monotonic elapsedRealtime clock is not affected by wall-clock changes.
        if (stateCheckIntervalMs != 0 && (currentTimeMs - mLastCheckTimeMs) < stateCheckIntervalMs) {
            return MonitorCenterState.NotificationState.IDLE;
        }
        return handleTimerStateChange(getNewState(), userSharedPrefs, context, notificationRedirectActivity);
    }

    @Override
    public MonitorCenterState.NotificationState getCurrentState() {
        return mState;
    }

    //determines whether a new state should be registered or not
    private MonitorCenterState.NotificationState getNewState() {
        long currentTimeMs = System.currentTimeMillis();

        // The subclass rule rejects sentinel times, which keeps them IDLE.
        if (!isTimeValid()) {
            return MonitorCenterState.NotificationState.IDLE;
        }

        // An expiry at or before now is OVERDUE, whatever warnings are set.
        if (mTimeMs <= currentTimeMs) {
            return MonitorCenterState.NotificationState.OVERDUE;
        }

        for (Long timeMs : mWarningTimes) {
            // Entries of 0 or below never warn. Example with warnings 300000 and 900000 ms and
            // expiry 600000 ms away: 600000 < 300000 fails, 600000 < 900000 holds, so the result
            // is WARNING.
            boolean isWarning = timeMs > 0 && mTimeMs < currentTimeMs + timeMs;
            if (isWarning) {
                // When a different entry matches than last time, the state is forced to IDLE so
                // handleTimerStateChange posts again. In the example, once less than 300000 ms
                // remain, the 300000 entry replaces 900000 and a second warning is shown.
                if (mPreviousWarningTimeMs != timeMs) {
                    mState = MonitorCenterState.NotificationState.IDLE;
                    mPreviousWarningTimeMs = timeMs;
                }
                return MonitorCenterState.NotificationState.WARNING;
            }
        }

        return MonitorCenterState.NotificationState.IDLE;
    }

    //triggers corresponding action for the different TimerState change
    private MonitorCenterState.NotificationState handleTimerStateChange(MonitorCenterState.NotificationState notificationState, SharedPreferences userSharedPrefs, Context context, Class<?> notificationRedirectActivity) {
        // Only a transition acts; a repeated equal state returns IDLE.
        if (!mState.equals(notificationState)) {
            switch (notificationState) {
                case WARNING:
                case OVERDUE:
                    createNotification(notificationState, userSharedPrefs, context, notificationRedirectActivity, false);
                    break;
                case IDLE:
                    // Falls through to default; moving to IDLE cancels the posted notification.
                    clearNotifications(context);
                default:
                    break;
            }
            mState = notificationState;
            // Returns the new state, which is IDLE both when nothing changed and after a
            // transition to IDLE.
            return mState;
        }
        return MonitorCenterState.NotificationState.IDLE;
    }

    @Override
    public void updateTimerStateNotifications(SharedPreferences userSharedPrefs, Context context, Class<?> notificationRedirectActivity) {
        // Re-posts the current notification with updateNow set; IDLE posts nothing.
        switch (mState) {
            case WARNING:
            case OVERDUE:
                createNotification(mState, userSharedPrefs, context, notificationRedirectActivity, true);
                break;
            case IDLE:
            default:
                break;
        }
    }

    @Override
    public MonitorCenterState.NotificationState handleStateChange(SharedPreferences userSharedPrefs, MonitorCenterState monitorCenterState, Context context, Class<?> notificationRedirectActivity) {
        // Acts only when the pushed time differs from the stored one.
        if (this.mTimeMs != monitorCenterState.getTimeMs(mTimerType)) {
            // Cancels any current notification and sets the state to IDLE first, so the new time's
            // classification counts as a change.
            handleTimerStateChange(MonitorCenterState.NotificationState.IDLE, userSharedPrefs, context, notificationRedirectActivity);
            this.mTimeMs = monitorCenterState.getTimeMs(mTimerType);
            // Interval 0 bypasses the throttle, so the new time is classified at once.
            return handleStateChange(userSharedPrefs, 0, context, notificationRedirectActivity);
        }
        return MonitorCenterState.NotificationState.IDLE;
    }


    public void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by this monitor's id only, leaving other timers' notifications in place.
        notificationManager.cancel(mNotificationId);
    }

    //creates the real notifications for the user
    protected void createNotification(MonitorCenterState.NotificationState notificationState, SharedPreferences userSharedPrefs, Context context, Class<?> notificationRedirectActivity, boolean updateNow) {
        String notificationTitle;
        String notificationMessage;
        String notificationShorterMessage;
        Intent localIntent;

        if(!mTimerNotificationsEnabled) return;
        // The sign-off monitor records its expiry in the shared static field.
        if (mTimerType == MONITOR_CENTER_STATE.SIGN_OFF_TIMER) {
            mPreviousTimeMs = mTimeMs;
        }

        // A safety notification whose expiry equals the recorded value is skipped once. The field
        // is then zeroed, so the next post goes through.
        if (mTimerType == MONITOR_CENTER_STATE.SAFETY_TIMER && mPreviousTimeMs == mTimeMs) {
            mPreviousTimeMs = 0;
            return;
        }

        // True when the stored text-presentation preference equals the ten-codes display value;
        // subclasses then use code text.
        boolean codeType = UserOptions.TEXT_PRESENTATION_ENUM.TEN_CODES.valueToDisplay.equals(userSharedPrefs.getString(UserOptions.TEXT_PRESENTATION, UserOptions.TEXT_PRESENTATION_DEFAULT.valueToDisplay));
        notificationTitle = getNotificationTitle(notificationState, context, codeType);
        notificationMessage = getNotificationMessage(notificationState, context, codeType);
        notificationShorterMessage = getNotificationShorterMessage(notificationState, context, codeType);

        // The same id is used each time, so a new post replaces this timer's previous one.
        NotificationHelper.clearableNotification(userSharedPrefs, notificationTitle, notificationMessage, notificationShorterMessage, null, mNotificationId, context, notificationRedirectActivity, updateNow);

        // The texts also go out as a local "reminder" broadcast carrying title and message, for
        // in-app receivers.
        localIntent = new Intent("reminder");
        localIntent.putExtra("title", notificationTitle);
        localIntent.putExtra("message", notificationMessage);

        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
    }


}
