package com.application.aware.safetylink.screens.main.timer;

import android.content.Context;

import androidx.annotation.NonNull;

import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.mon.MonitorCenterState;
import com.application.aware.safetylink.service.SafetyLinkService;

/**
 * The one shared clock of the main screen. It ticks the safety, hazard, assist, emergency and
 * till-emergency displays and the sign-off status once a second while bound to a
 * SafetyTimerContext, fans sign-on and monitor-state changes out to its listeners, and carries the
 * enable/disable requests of the safety timer to the monitoring center.
 */
public interface SafetyTimer {

    /**
     * Starts ticking with the given timer state; SafetyLinkService binds it while it runs.
     */
    void bindService(@NonNull SafetyTimerContext safetyTimerContext);

    void unbindService();

    void onSignOnStatusChanged();

    void onMonitorCenterStateChanged(MONITOR_CENTER_STATE state);

    void addSafetyTimerUIUpdatesListener(SafetyTimerUIUpdatesListener listener);

    void removeSafetyTimerUIUpdatesListener(SafetyTimerUIUpdatesListener listener);

    long getStartTimeMs();

    long getHazardStartTimeMs();

    void setStartSafetyTimeMillisToCurrentTime();

    void updateStartHazardTimeMillisToCurrentTime();

    void removeStartAssistTimeMillis();

    /**
     * Each start returns true only when it started a timer that was not running; each stop
     * returns true when it stopped one.
     */
    boolean startAssistTimer();

    boolean stopAssistTimer();

    boolean startTillEmergencyTimer(long estimatedTimeMs);

    boolean stopTillEmergencyTimer();

    boolean startEmergencyTimer();

    boolean stopEmergencyTimer();

    boolean startHazardTimer(long millis);

    boolean stopHazardTimer();

    void addEmergencyTimerUIUpdatesListener(EmergencyTimerUIUpdatesListener listener);

    void removeEmergencyTimerUIUpdatesListener(EmergencyTimerUIUpdatesListener listener);

    void addHazardTimerUIUpdatesListener(HazardTimerUIUpdatesListener listener);

    void removeHazardTimerUIUpdatesListener(HazardTimerUIUpdatesListener listener);

    void addMonitorStatusListener(MonitorStatusListener listener);

    void removeMonitorStatusListener(MonitorStatusListener listener);

    /**
     * totalTimeInMillis is the safety deadline: 0 means none, MonitorCenterState
     * .TIMER_DISABLED_BY_USER a timer the user stopped.
     */
    void startSafetyTimer(long totalTimeInMillis);

    void stopSafetyTimer();

    /**
     * Asks the OnSafetyTimeClickListeners to prompt for disabling or enabling the safety timer.
     */
    void onClick_SafetyTime(MonitorCenterState monitorCenterState);

    void restartSafetyTimer(long totalTimeInMillis);

    void addUIUpdatesListener(UIUpdatesListener listener);

    void removeUIUpdatesListener(UIUpdatesListener listener);

    void addSignOffExpirationListener(SignOffStatusUpdatesListener listener);

    void removeSignOffExpirationListener(SignOffStatusUpdatesListener listener);

    void addSafetyTimeClickListener(OnSafetyTimeClickListener listener);

    void removeSafetyTimeClickListener(OnSafetyTimeClickListener listener);

    void addAssistTimerUIUpdatesListener(AssistTimerUIUpdatesListener listener);

    void removeAssistTimerUIUpdatesListener(AssistTimerUIUpdatesListener listener);

    void updateSignedState(boolean isSignedIn);

    /**
     * The answer (0 = yes) and token (the prompt id) of an enable or disable prompt.
     */
    void onDialogResult(SafetyLinkService slService, int answer, int token, Context context);

    /**
     * Relayed by SafetyLinkService for every transmit result of the link.
     */
    void onCommunicationsTransmitResult(boolean success, int text10_code_locator, String text_message);

    /**
     * Relayed by SafetyLinkService for every message the monitoring center sends.
     */
    void onCommunicationsSignalService(CalAMP_Constants.ALONE_MESSAGE_TYPE message_type, Object object,
                                       SafetyLinkService slService, boolean isReceiver);

    interface UIUpdatesListener {
        void updateSignedState(boolean isSignedOn);

        void showSnackBarNotification(String message);
    }

    interface OnSafetyTimeClickListener {
        /**
         * toEnable is true when the timer has just been enabled.
         */
        void onPlayPauseButtonClicked(boolean toEnable);

        void toggleProgress(boolean show);

        void disableSafetyTime();

        void enableSafetyTime();
    }

    interface SafetyTimerUIUpdatesListener {
        void onSafetyTimerManuallyStopped();

        void updateUISafetyTimer();

        void updateUISafetyTimerEnabledState(boolean isEnabled);
    }

    interface AssistTimerUIUpdatesListener {
        /**
         * Milliseconds in assist; negative when the start is not known.
         */
        void updateUIAssistTimer(long time);
    }

    interface EmergencyTimerUIUpdatesListener {
        /**
         * Milliseconds in emergency; negative when the start is not known.
         */
        void updateUIEmergencyTimer(long elapsedTime);

        /**
         * Milliseconds left before the emergency is sent; 0 once the time is up.
         */
        void updateUITillEmergencyTimer(long elapsedTime);
    }

    interface HazardTimerUIUpdatesListener {
        void updateUIHazardTimer();
    }

    interface MonitorStatusListener {
        void onSignOnStatusChanged();

        void onMonitorCenterStateChanged(MONITOR_CENTER_STATE state);
    }

    interface SignOffStatusUpdatesListener {
        void onSignOffStatusUpdate();
    }
}
