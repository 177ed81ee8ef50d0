/*
 * Drives the on-screen refresh of the safety, assist, emergency, till-emergency, hazard and
 * sign-off displays, and runs the exchange that turns the safety timer on or off. A caller first
 * passes a SafetyTimerContext to bindService, which marks the instance bound. The start and stop
 * methods then leave timer state to that context and register a per-kind TimerTask. Once a second
 * that task posts a refresh to the main thread, where weakly held listeners are notified. Most
 * operations are skipped while unbound, and unbindService cancels the refresh tasks before
 * clearing the flag. A tap asks click listeners to prompt, onDialogResult routes a YES over Bivy
 * or through a CalAMP message sender, and the transmit, confirmation and result callbacks settle
 * the pending sender, with messageLock guarding the two sender fields.
 */
package com.application.aware.safetylink.screens.main.timer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.application.aware.safetylink.ConnectionSelector;
import com.application.aware.safetylink.bivy.app.BivyConnection;
import com.application.aware.safetylink.bivy.app.utils.BivyShared;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.calamp.CalAMP_GenericChangeInfo;
import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.common.ActivitySendGeneralMessage;
import com.application.aware.safetylink.core.common.Dialog_YesNoOK;
import com.application.aware.safetylink.core.common.NetworkConnectionMonitor;
import com.application.aware.safetylink.core.common.SendGeneralMessageListener;
import com.application.aware.safetylink.core.mon.MonitorCenterState;
import com.application.aware.safetylink.service.SafetyLinkService;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanneza.android.lanneza.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import javax.inject.Named;

import timber.log.Timber;

/**
 * Serves the screen layer as its SafetyTimer. It is also the SendGeneralMessageListener handed to
 * each ActivitySendGeneralMessage it creates, so their outcomes come back to it through sendResult
 * and showProgress.
 */
public class SafetyTimerImpl implements SafetyTimer, SendGeneralMessageListener {

    private static final String TAG = SafetyTimerImpl.class.getSimpleName();

    /**
     * Dialog tokens that onDialogResult and sendResult compare against, to tell whether the
     * answered prompt was about disabling (50) or enabling (51) the safety timer.
     */
    public static final int PROMPT_AREYOUSURE_DISABLE_SAFETY = 50;
    public static final int PROMPT_AREYOUSURE_ENABLE_SAFETY = 51;
    /**
     * Token of the last prompt answered YES in onDialogResult. It is static, so every instance
     * shares it. sendResult puts it into the bivyRetry broadcast after a fatal or timeout result
     * while Bivy is connected.
     */
    public static int actionToken;
    /**
     * Period of every repeating refresh task. scheduleTask starts each one with no delay, so the
     * first refresh is posted at once and then one follows each second.
     */
    private static final int UPDATE_RATE_MS = 1000;

    private final Context mContext;
    private final SharedPreferences mSafetySharedPreferences;
    /**
     * A single java.util.Timer, and therefore one background thread, runs every refresh and
     * one-shot task. Each task only posts to mHandler, so this thread never calls listeners
     * itself.
     */
    private final Timer mTimer;

    /**
     * Set by bindService and used for all timer state. Methods that dereference it without a bound
     * check, such as getStartTimeMs, need bindService to have run first.
     */
    private SafetyTimerContext mSafetyTimerContext;
    /**
     * True between bindService and unbindService. While it is false, most public methods do
     * nothing, and so do the updateUI and updateSignOffStatus helpers.
     */
    private boolean mServiceBound;
    private final SharedPreferences userSharedPreferences;

    /**
     * Each listener set is backed by a WeakHashMap, so listeners are held weakly: an entry
     * disappears once its listener is garbage-collected, and adding the same listener twice keeps
     * one entry. Removal is still the way to stop callbacks before collection.
     */
    private final Set<UIUpdatesListener> mUIUpdatesListeners = Collections.newSetFromMap(new WeakHashMap<>());
    private final Set<OnSafetyTimeClickListener> mOnSafetyTimeClickListeners = Collections.newSetFromMap(new WeakHashMap<>());
    private final Set<SafetyTimerUIUpdatesListener> mSafetyTimerUIUpdatesListeners = Collections.newSetFromMap(new WeakHashMap<>());
    private final Set<AssistTimerUIUpdatesListener> mAssistTimerUIUpdatesListeners = Collections.newSetFromMap(new WeakHashMap<>());
    private final Set<EmergencyTimerUIUpdatesListener> mEmergencyTimerUIUpdatesListeners = Collections.newSetFromMap(new WeakHashMap<>());
    private final Set<HazardTimerUIUpdatesListener> mHazardTimerUIUpdatesListeners = Collections.newSetFromMap(new WeakHashMap<>());
    private final Set<MonitorStatusListener> mMonitorStatusListeners = Collections.newSetFromMap(new WeakHashMap<>());
    private final Set<SignOffStatusUpdatesListener> mSignOffStatusUpdatesListeners = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Tap block flag. A tap sets it when it leads to an enable or disable prompt. It is cleared by
     * a NO answer, by a confirmed, fatal or timed-out request, or by a tap that finds the safety
     * time neither valid nor disabled. While it is set, onClick_SafetyTime ignores taps on the
     * network path.
     */
    private boolean safetyTimeEDRunning;
    /**
     * enableSafetyTimer and disableSafetyTimer each cancel the opposite sender before creating
     * their own. The callbacks below route to the disable sender first whenever it is set.
     */
    private ActivitySendGeneralMessage safetyTimerEnableSendMessage;
    private ActivitySendGeneralMessage safetyTimerDisableSendMessage;
    /**
     * Guards the two sender fields between the tap path and the message callbacks.
     */
    private final Object messageLock = new Object();

    /**
     * Bound to the main looper, so every runnable posted by a timer task, and with it every
     * listener callback from those tasks, runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Both preference stores are injected by name. The timer store is handed to the context
     * whenever the safety timer's start is set, started or stopped. The user store is read only by
     * is10CodesAvailable.
     */
    public SafetyTimerImpl(Context context, @Named("timer") SharedPreferences sharedPreferences,
                           @Named("user_data") SharedPreferences userSharedPreferences) {
        mContext = context;
        mSafetySharedPreferences = sharedPreferences;
        this.userSharedPreferences = userSharedPreferences;
        mTimer = new Timer();
    }

    @Override
    public void bindService(@NonNull SafetyTimerContext safetyTimerContext) {
        mSafetyTimerContext = safetyTimerContext;
        // No Android service is bound here. Calling the connection callback directly sets
        // mServiceBound, starts the once-a-second sign-off refresh and runs the connection's
        // safety-timer check.
        mConnection.onServiceConnected(null, null);
    }

    @Override
    public void unbindService() {
        // Nothing happens if bindService never ran or unbindService already ran.
        if (mServiceBound) {
            // Only the refresh tasks end here. The running safety timer's stored start stays, so
            // it resumes from it when the next bind starts it again.
            cancelTask(MSG_UPDATE_TIME);
            cancelTask(MSG_UPDATE_ASSIST);
            cancelTask(MSG_UPDATE_EMERGENCY);
            cancelTask(MSG_UPDATE_HAZARD);
            cancelTask(MSG_UPDATE_TILL_EMERGENCY);
            cancelTask(MSG_UPDATE_SIGNOFF_TIME);
            // The flag is cleared only after the tasks are cancelled. A refresh already posted to
            // the main thread may still run, but the bound checks in the update helpers then turn
            // it into a no-op.
            mConnection.onServiceDisconnected(null);
        }
    }

    @Override
    public void onSignOnStatusChanged() {
        // Monitor status changes reach listeners even while unbound, since neither forwarder
        // checks mServiceBound.
        for (MonitorStatusListener listener : mMonitorStatusListeners) {
            listener.onSignOnStatusChanged();
        }
    }

    @Override
    public void onMonitorCenterStateChanged(MONITOR_CENTER_STATE state) {
        for (MonitorStatusListener listener : mMonitorStatusListeners) {
            listener.onMonitorCenterStateChanged(state);
        }
    }

    @Override
    public void addSafetyTimerUIUpdatesListener(SafetyTimerUIUpdatesListener listener) {
        mSafetyTimerUIUpdatesListeners.add(listener);
    }

    @Override
    public void removeSafetyTimerUIUpdatesListener(SafetyTimerUIUpdatesListener listener) {
        mSafetyTimerUIUpdatesListeners.remove(listener);
    }

    private void updateUISafetyTimerManuallyStopped() {
        if (mServiceBound) {
            for (SafetyTimerUIUpdatesListener listener : mSafetyTimerUIUpdatesListeners) {
                listener.onSafetyTimerManuallyStopped();
            }
        }
    }

    private void updateUISafetyTimer() {
        if (mServiceBound) {
            for (SafetyTimerUIUpdatesListener listener : mSafetyTimerUIUpdatesListeners) {
                listener.updateUISafetyTimer();
            }
        }
    }

    private void updateUISafetyTimerEnabledState(boolean enabledState) {
        if (mServiceBound) {
            for (SafetyTimerUIUpdatesListener listener : mSafetyTimerUIUpdatesListeners) {
                listener.updateUISafetyTimerEnabledState(enabledState);
            }
        }
    }

    /**
     * Reads the assist time from the context once per refresh and passes that same value to every
     * listener.
     */
    private void updateUIAssistTimer() {
        if (mServiceBound) {
            for (AssistTimerUIUpdatesListener listener : mAssistTimerUIUpdatesListeners) {
                listener.updateUIAssistTimer(mSafetyTimerContext.getAssistTime());
            }
        }
    }

    private void updateUIEmergencyTimer() {
        if (mServiceBound) {
            for (EmergencyTimerUIUpdatesListener listener : mEmergencyTimerUIUpdatesListeners) {
                listener.updateUIEmergencyTimer(mSafetyTimerContext.getEmergencyTime());
            }
        }
    }

    private void updateUIHazardTimer() {
        if (mServiceBound) {
            for (HazardTimerUIUpdatesListener listener : mHazardTimerUIUpdatesListeners) {
                listener.updateUIHazardTimer();
            }
        }
    }

    /**
     * Returns whether the till-emergency countdown should keep refreshing. It is true only when
     * bound, when the context reports the countdown running and when the time read is above zero.
     * For example, a read of 0 still reaches the listeners once, then returns false, and the
     * refresh task cancels itself.
     */
    private boolean updateUITillEmergencyTimer() {
        boolean running = false;
        if (mServiceBound) {
            if (mSafetyTimerContext.isTillEmergencyTimerRunning()) {
                long time = mSafetyTimerContext.getTillEmergencyTime();
                for (EmergencyTimerUIUpdatesListener listener : mEmergencyTimerUIUpdatesListeners) {
                    listener.updateUITillEmergencyTimer(time);
                }
                running = time > 0;
            }
        }
        return running;
    }

    private void updateSignOffStatus() {
        if (mServiceBound) {
            for (SignOffStatusUpdatesListener listener : mSignOffStatusUpdatesListeners) {
                listener.onSignOffStatusUpdate();
            }
        }
    }

    private void showUiNotification(String messageText) {
        for (UIUpdatesListener listener : mUIUpdatesListeners) {
            listener.showSnackBarNotification(messageText);
        }
    }

    private void showCenteredUiNotification(String messageText) {
        for (UIUpdatesListener listener : mUIUpdatesListeners) {
            listener.showSnackBarNotification(messageText);
        }
    }

    /**
     * Reads the context without a bound check, so it still answers after unbindService but needs
     * an earlier bindService.
     */
    @Override
    public long getStartTimeMs() {
        return mSafetyTimerContext.getStartSafetyTimeMillis();
    }

    @Override
    public long getHazardStartTimeMs() {
        return mSafetyTimerContext.getHazardTimeInMs();
    }

    @Override
    public void setStartSafetyTimeMillisToCurrentTime() {
        if (mServiceBound) {
            mSafetyTimerContext.setStartSafetyTimeMillisToCurrentTime(mSafetySharedPreferences);
        }
    }

    @Override
    public void updateStartHazardTimeMillisToCurrentTime() {
        if (mServiceBound) {
            mSafetyTimerContext.updateStartHazardTimeMillisToCurrentTime();
        }
    }

    @Override
    public void removeStartAssistTimeMillis() {
        if (mServiceBound) {
            mSafetyTimerContext.removeStartAssistTimeMillis();
        }
    }

    /**
     * Returns false when unbound or when the assist timer already runs. Otherwise the refresh is
     * scheduled first and the result is whatever the context's start returns.
     */
    @Override
    public boolean startAssistTimer() {
        if (mServiceBound) {
            if (!mSafetyTimerContext.isAssistTimerRunning()) {
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Timber.tag(TAG).v("Starting assist timer");
                }
                // Replaces any earlier assist refresh under the same key, so repeated starts never
                // stack tasks.
                scheduleTask(MSG_UPDATE_ASSIST, new UIUpdateTimerTask(mHandler, () -> {
                    if (Log.isLoggable(TAG, Log.VERBOSE)) {
                        Timber.tag(TAG).v("updating assist time");
                    }
                    updateUIAssistTimer();
                }));
                return mSafetyTimerContext.startAssistTimer();
            }
        }
        return false;
    }

    /**
     * Cancels the refresh whether or not the timer runs, then returns the context's stop result.
     * It returns false at once when unbound.
     */
    @Override
    public boolean stopAssistTimer() {
        if (mServiceBound) {
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Timber.tag(TAG).v("Stopping assist timer");
            }
            cancelTask(MSG_UPDATE_ASSIST);
            return mSafetyTimerContext.stopAssistTimer();
        }
        return false;
    }

    /**
     * estimatedTimeMs goes only to the context. The refresh task reads the remaining time from the
     * context each second and stops itself once updateUITillEmergencyTimer reports false.
     */
    @Override
    public boolean startTillEmergencyTimer(long estimatedTimeMs) {
        if (mServiceBound) {
            if (!mSafetyTimerContext.isTillEmergencyTimerRunning()) {
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Timber.tag(TAG).v("Starting till emergency timer");
                }
                Timber.tag("EEEEEEEM").e("Starting till emergency timer");
                scheduleTask(MSG_UPDATE_TILL_EMERGENCY, new UIUpdateTimerTask(mHandler, () -> {
                    if (Log.isLoggable(TAG, Log.VERBOSE)) {
                        Timber.tag(TAG).v("updating till emergency time");
                    }
                    if (!updateUITillEmergencyTimer()) {
                        // Stops further refreshes once the countdown reaches zero or no longer
                        // runs. A post that is already queued still calls the helper, which then
                        // returns false again.
                        cancelTask(MSG_UPDATE_TILL_EMERGENCY);
                    }
                }));
                return mSafetyTimerContext.startTillEmergencyTimer(estimatedTimeMs);
            }
        }
        return false;
    }

    @Override
    public boolean stopTillEmergencyTimer() {
        if (mServiceBound) {
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Timber.tag(TAG).v("Stopping till emergency timer");
            }
            cancelTask(MSG_UPDATE_TILL_EMERGENCY);
            return mSafetyTimerContext.stopTillEmergencyTimer();
        }
        return false;
    }

    @Override
    public boolean startEmergencyTimer() {
        if (mServiceBound) {
            if (!mSafetyTimerContext.isEmergencyTimerRunning()) {
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Timber.tag(TAG).v("Starting emergency timer");
                }
                scheduleTask(MSG_UPDATE_EMERGENCY, new UIUpdateTimerTask(mHandler, () -> {
                    if (Log.isLoggable(TAG, Log.VERBOSE)) {
                        Timber.tag(TAG).v("updating emergency time");
                    }
                    updateUIEmergencyTimer();
                }));
                return mSafetyTimerContext.startEmergencyTimer();
            }
        }
        return false;
    }

    @Override
    public boolean stopEmergencyTimer() {
        if (mServiceBound) {
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Timber.tag(TAG).v("Stopping emergency timer");
            }
            cancelTask(MSG_UPDATE_EMERGENCY);
            return mSafetyTimerContext.stopEmergencyTimer();
        }
        return false;
    }

    /**
     * millis only selects the case. 0 or TIMER_DISABLED_BY_USER turns the enabled state off, stops
     * any running hazard timer and returns false. Any other value starts the hazard timer unless
     * it already runs. The value itself is not passed on.
     */
    @Override
    public boolean startHazardTimer(long millis) {
        if (mServiceBound) {
            if (millis == 0 || millis == MonitorCenterState.TIMER_DISABLED_BY_USER) {
                updateUISafetyTimerEnabledState(false);
                stopHazardTimer();
            } else {
                if (!mSafetyTimerContext.isHazardTimerRunning()) {
                    if (Log.isLoggable(TAG, Log.VERBOSE)) {
                        Timber.tag(TAG).v("Starting hazard timer");
                    }
                    scheduleTask(MSG_UPDATE_HAZARD, new UIUpdateTimerTask(mHandler, this::updateUIHazardTimer));
                    return mSafetyTimerContext.startHazardTimer();
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Acts only when the context reports the hazard timer running. Otherwise it returns false
     * without touching the refresh task.
     */
    @Override
    public boolean stopHazardTimer() {
        if (mServiceBound) {
            if (mSafetyTimerContext.isHazardTimerRunning()) {
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Timber.tag(TAG).v("Stopping hazard timer");
                }
                cancelTask(MSG_UPDATE_HAZARD);
                return mSafetyTimerContext.stopHazardTimer();
            }
        }
        return false;
    }

    @Override
    public void addEmergencyTimerUIUpdatesListener(EmergencyTimerUIUpdatesListener listener) {
        mEmergencyTimerUIUpdatesListeners.add(listener);
    }

    @Override
    public void removeEmergencyTimerUIUpdatesListener(EmergencyTimerUIUpdatesListener listener) {
        mEmergencyTimerUIUpdatesListeners.remove(listener);
    }

    @Override
    public void addHazardTimerUIUpdatesListener(HazardTimerUIUpdatesListener listener) {
        mHazardTimerUIUpdatesListeners.add(listener);
    }

    @Override
    public void removeHazardTimerUIUpdatesListener(HazardTimerUIUpdatesListener listener) {
        mHazardTimerUIUpdatesListeners.remove(listener);
    }

    @Override
    public void addMonitorStatusListener(MonitorStatusListener listener) {
        mMonitorStatusListeners.add(listener);
    }

    @Override
    public void removeMonitorStatusListener(MonitorStatusListener listener) {
        mMonitorStatusListeners.remove(listener);
    }

    /**
     * Marker for the int keys of mTaskMap. It declares nothing, so no tool checks the values
     * passed against it.
     */
    private @interface Msg {
    }

    /**
     * Keys into mTaskMap, one per refresh kind, so each kind has at most one scheduled task at a
     * time.
     */
    private static final int MSG_UPDATE_TIME = 0;
    private static final int MSG_UPDATE_ASSIST = 1;
    private static final int MSG_UPDATE_EMERGENCY = 2;
    private static final int MSG_UPDATE_HAZARD = 3;
    private static final int MSG_UPDATE_TILL_EMERGENCY = 4;
    private static final int MSG_UPDATE_SIGNOFF_TIME = 5;
    /**
     * Maps each key to its live repeating task so cancelTask can find it. One-shot tasks from
     * executeTask are never stored here.
     */
    private final HashMap<Integer, TimerTask> mTaskMap = new HashMap<>();

    /**
     * Only bindService and unbindService call these methods, directly and with null arguments, so
     * neither method reads its parameters.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Timber.tag(TAG).v("Service bound");
            }
            mServiceBound = true;
            // Sign-off status refreshes once a second for as long as the instance stays bound;
            // unbindService cancels it.
            scheduleTask(MSG_UPDATE_SIGNOFF_TIME, new UIUpdateTimerTask(mHandler, () -> {
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Timber.tag(TAG).v("updating signoff time");
                }
                updateSignOffStatus();
            }));
            if (!mSafetyTimerContext.isSafetyTimerRunning()) {
                stopSafetyTimer();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Timber.tag(TAG).v("Service disconnect");
            }
            mServiceBound = false;
        }
    };

    /**
     * Tells click listeners whether a confirmed change turned the safety timer on (true) or off
     * (false), as sendResult decides.
     */
    private void onPlayPauseButtonClicked(boolean playPauseButtonClicked) {
        for (OnSafetyTimeClickListener onSafetyTimeClickListener : mOnSafetyTimeClickListeners) {
            onSafetyTimeClickListener.onPlayPauseButtonClicked(playPauseButtonClicked);
        }
    }

    private void toggleProggress(boolean showHide) {
        for (OnSafetyTimeClickListener onSafetyTimeClickListener : mOnSafetyTimeClickListeners) {
            onSafetyTimeClickListener.toggleProgress(showHide);
        }
    }

    /**
     * Despite sharing the four-argument method's name, this overload sends nothing. It only calls
     * disableSafetyTime on each click listener, and onClick_SafetyTime uses it when the safety
     * time is valid.
     */
    private void disableSafetyTimer() {
        for (OnSafetyTimeClickListener onSafetyTimeClickListener : mOnSafetyTimeClickListeners) {
            onSafetyTimeClickListener.disableSafetyTime();
        }
    }

    private void enableSafetyTimer() {
        for (OnSafetyTimeClickListener onSafetyTimeClickListener : mOnSafetyTimeClickListeners) {
            onSafetyTimeClickListener.enableSafetyTime();
        }
    }

    /**
     * totalTimeInMillis only picks one of three cases. Example: 600000 while bound and stopped
     * starts the context timer, schedules a refresh every 1000 ms and reports the enabled state; a
     * second call while the timer runs does nothing.
     */
    @Override
    public void startSafetyTimer(long totalTimeInMillis) {
        // 946684800000L (2000-01-01 UTC) marks a manually stopped timer
        if (totalTimeInMillis == MonitorCenterState.TIMER_DISABLED_BY_USER) {
            stopSafetyTimer();
            updateUISafetyTimerManuallyStopped();
        } else if (totalTimeInMillis == 0) {
            if (!mSafetyTimerContext.isHazardTimerRunning()) {
                updateUISafetyTimerEnabledState(false);
            }
            stopSafetyTimer();
        } else {
            if (mServiceBound) {
                if (!mSafetyTimerContext.isSafetyTimerRunning()) {
                    if (Log.isLoggable(TAG, Log.VERBOSE)) {
                        Timber.tag(TAG).v("Starting safety timer");
                    }
                    // The context starts before the refresh is scheduled, so the first refresh,
                    // posted at once, already sees a running timer.
                    mSafetyTimerContext.startSafetyTimer(mSafetySharedPreferences);
                    scheduleTask(MSG_UPDATE_TIME, new UIUpdateTimerTask(mHandler, () -> {
                        if (Log.isLoggable(TAG, Log.VERBOSE)) {
                            Timber.tag(TAG).v("updating safety time");
                        }
                        Timber.tag(TAG).e("Update!!");
                        updateUISafetyTimer();
                    }));
                    updateUISafetyTimerEnabledState(true);
                }
            }
        }
    }

    /**
     * Cancels the refresh only when the context reports the timer running, then has the context
     * stop it using the timer preferences.
     */
    @Override
    public void stopSafetyTimer() {
        if (mServiceBound) {
            if (mSafetyTimerContext.isSafetyTimerRunning()) {
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Timber.tag(TAG).v("Stopping safety timer");
                }
                cancelTask(MSG_UPDATE_TIME);
                mSafetyTimerContext.stopSafetyTimer(mSafetySharedPreferences);
            }
        }
    }

    private void onClick_SafetyTime_Block() {
        safetyTimeEDRunning = true;
    }

    private void onClick_SafetyTime_UnBlock() {
        safetyTimeEDRunning = false;
    }

    @Override
    public void onClick_SafetyTime(MonitorCenterState monitorCenterState) {
        // A new network monitor is built on every tap, and the ConnectivityManager it checks comes
        // from the context's system services.
        ConnectivityManager connectionManager = (ConnectivityManager) (mContext.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkConnectionMonitor networkConnectionMonitor = new NetworkConnectionMonitor(mContext);
        BivyConnection bivyConnection = BivyConnection.getObject();
        boolean isbivyConnected = bivyConnection.isBivyConnected();
        // With Bivy connected and no network, the stored Bivy state decides, read as
        // MainContentFragment reads it: "ENABLED" leads to the disable prompt, any other value
        // (including "empty", nothing stored) to the enable prompt.
        if (isbivyConnected && !networkConnectionMonitor.checkConnection(connectionManager)) {
            String EnableOrDisableSafetyTimerState = BivyShared.getEnableOrDisableSafetyTimerState(mContext.getApplicationContext());
            // A null stored value calls neither listener method, and the tap block is not touched
            // on this path.
            if (EnableOrDisableSafetyTimerState != null)
                if (!EnableOrDisableSafetyTimerState.equals("ENABLED")) {

                    enableSafetyTimer();
                } else {
                    disableSafetyTimer();
                }
        } else {
            // When monitoring is off the tap is ignored. Otherwise the block flag and the sender
            // fields, checked under the lock, reject a tap while a prompt or request is pending.
            // The block is set before the state is read and cleared again when the safety time is
            // neither valid nor disabled.
            if (monitorCenterState.isOn()) {
                if (!safetyTimeEDRunning) {
                    synchronized (messageLock) {
                        if (safetyTimerDisableSendMessage == null && safetyTimerEnableSendMessage == null) {
                            onClick_SafetyTime_Block();
                            if (monitorCenterState.isTimeValid(MONITOR_CENTER_STATE.SAFETY_TIMER)) {
                                disableSafetyTimer();
                            } else if (monitorCenterState.isTimeDisabled(MONITOR_CENTER_STATE.SAFETY_TIMER)) {
                                enableSafetyTimer();
                            } else {
                                onClick_SafetyTime_UnBlock();
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Stopping first clears the running state, so the not-running check in startSafetyTimer lets
     * the timer start again. With 0 or TIMER_DISABLED_BY_USER the timer ends up stopped.
     */
    @Override
    public void restartSafetyTimer(long totalTimeInMillis) {
        stopSafetyTimer();
        startSafetyTimer(totalTimeInMillis);
    }

    @Override
    public void addUIUpdatesListener(UIUpdatesListener listener) {
        mUIUpdatesListeners.add(listener);
    }

    @Override
    public void removeUIUpdatesListener(UIUpdatesListener listener) {
        mUIUpdatesListeners.remove(listener);
    }

    @Override
    public void addSignOffExpirationListener(SignOffStatusUpdatesListener listener) {
        mSignOffStatusUpdatesListeners.add(listener);
    }

    @Override
    public void removeSignOffExpirationListener(SignOffStatusUpdatesListener listener) {
        mSignOffStatusUpdatesListeners.remove(listener);
    }


    @Override
    public void addSafetyTimeClickListener(OnSafetyTimeClickListener listener) {
        mOnSafetyTimeClickListeners.add(listener);
    }

    @Override
    public void removeSafetyTimeClickListener(OnSafetyTimeClickListener listener) {
        mOnSafetyTimeClickListeners.remove(listener);
    }

    @Override
    public void addAssistTimerUIUpdatesListener(AssistTimerUIUpdatesListener listener) {
        mAssistTimerUIUpdatesListeners.add(listener);
    }

    @Override
    public void removeAssistTimerUIUpdatesListener(AssistTimerUIUpdatesListener listener) {
        mAssistTimerUIUpdatesListeners.remove(listener);
    }

    /**
     * Forwarded whether or not the instance is bound.
     */
    @Override
    public void updateSignedState(boolean isSignedIn) {
        for (UIUpdatesListener listener : mUIUpdatesListeners) {
            listener.updateSignedState(isSignedIn);
        }
    }

    /**
     * Only YES and NO answers act. On YES for either prompt token, ConnectionSelector chooses the
     * link: its bivy callback sends the on/off flag through BivyConnection, and its internet
     * callback starts a CalAMP request through the four-argument enable or disable method. NO
     * clears the tap block; any other answer leaves it set.
     */
    @Override
    public void onDialogResult(SafetyLinkService slService, int answer, int token, Context context) {
        if (answer == Dialog_YesNoOK.YES_CLICKED) {

            if (token == PROMPT_AREYOUSURE_DISABLE_SAFETY) {
                ConnectionSelector connectionSelector = new ConnectionSelector();
                connectionSelector.getConnectionSelector(context, new ConnectionSelector.ConnectionCallback() {
                    @Override
                    public void bivy() {

                        BivyConnection.getObject().sendBivyEnableOrDisableSafetyTimerData(context, false);
                    }

                    @Override
                    public void internet() {
                        disableSafetyTimer(slService, answer, token, context);
                    }
                });
            } else if (token == PROMPT_AREYOUSURE_ENABLE_SAFETY) {
                ConnectionSelector connectionSelector = new ConnectionSelector();
                connectionSelector.getConnectionSelector(context, new ConnectionSelector.ConnectionCallback() {

                    @Override
                    public void bivy() {
                        BivyConnection.getObject().sendBivyEnableOrDisableSafetyTimerData(context, true);
                    }

                    @Override
                    public void internet() {
                        enableSafetyTimer(slService, answer, token, context);
                    }
                });
            }
            // Recorded on every YES, whatever the token, and read later by the bivyRetry broadcast
            // in sendResult.
            actionToken = token;
        } else {
            if (answer == Dialog_YesNoOK.NO_CLICKED) {
                if (token == PROMPT_AREYOUSURE_DISABLE_SAFETY) {
                    onClick_SafetyTime_UnBlock();
                } else if (token == PROMPT_AREYOUSURE_ENABLE_SAFETY) {
                    onClick_SafetyTime_UnBlock();
                }
            }
        }

    }


    /**
     * Cancels any pending enable request, then builds a SAFETY_TIMER_CONTROL change with false and
     * sends it through a new sender whose callbacks come back to this object. The lock is released
     * between the two steps while the change info is built.
     */
    public void disableSafetyTimer(SafetyLinkService slService, int answer, int token, Context context) {
        synchronized (messageLock) {
            if (safetyTimerEnableSendMessage != null) {
                safetyTimerEnableSendMessage.cancel();
                safetyTimerEnableSendMessage = null;
            }
        }

        final CalAMP_GenericChangeInfo cgci = new CalAMP_GenericChangeInfo(CalAMP_Constants.GENERIC_CHANGE_INFO_TYPE.SAFETY_TIMER_CONTROL, false, mContext);
        synchronized (messageLock) {
            safetyTimerDisableSendMessage = new ActivitySendGeneralMessage(context, slService, this);
            safetyTimerDisableSendMessage.send(CalAMP_Constants.GENERIC_CHANGE_INFO_TYPE.SAFETY_TIMER_CONTROL, cgci, false);
        }
    }

    /**
     * Mirror of disableSafetyTimer: it cancels a pending disable request, then sends the same
     * change with true through a new enable sender.
     */
    public void enableSafetyTimer(SafetyLinkService slService, int answer, int token, Context context) {

        synchronized (messageLock) {

            if (safetyTimerDisableSendMessage != null) {

                safetyTimerDisableSendMessage.cancel();
                safetyTimerDisableSendMessage = null;
            }
        }
        final CalAMP_GenericChangeInfo cgci = new CalAMP_GenericChangeInfo(CalAMP_Constants.GENERIC_CHANGE_INFO_TYPE.SAFETY_TIMER_CONTROL, true, mContext);
        synchronized (messageLock) {

            safetyTimerEnableSendMessage = new ActivitySendGeneralMessage(context, slService, this);
            safetyTimerEnableSendMessage.send(CalAMP_Constants.GENERIC_CHANGE_INFO_TYPE.SAFETY_TIMER_CONTROL, cgci, true);
        }
    }

    /**
     * Passes the transmit outcome to the pending sender, the disable sender first; with neither
     * pending the outcome is dropped.
     */
    @Override
    public void onCommunicationsTransmitResult(boolean success, int text10_code_locator, String text_message) {
        synchronized (messageLock) {
            if (safetyTimerDisableSendMessage != null) {
                safetyTimerDisableSendMessage.transmitResult(success, text10_code_locator, text_message);
            } else if (safetyTimerEnableSendMessage != null) {
                safetyTimerEnableSendMessage.transmitResult(success, text10_code_locator, text_message);
            }
        }
    }

    /**
     * Only MONITOR_STATE messages are examined. A payload of another type is recorded to
     * Crashlytics and logged instead of being forwarded.
     */
    @Override
    public void onCommunicationsSignalService(CalAMP_Constants.ALONE_MESSAGE_TYPE message_type, Object object, SafetyLinkService slService, boolean isReceiver) {
        if (message_type == CalAMP_Constants.ALONE_MESSAGE_TYPE.MONITOR_STATE) {
            try {
                MonitorCenterState monitorCenterState = (MonitorCenterState) object;
                // Monitor-change and request-state actions are skipped. Any other action, accepted
                // or not, is passed as a confirmation to the pending request.
                if (monitorCenterState.actionRequested == CalAMP_Constants.ALONE_ACTION_TYPE.MONITOR_CHANGE
                        || monitorCenterState.actionRequested == CalAMP_Constants.ALONE_ACTION_TYPE.REQUEST_STATE) {
                } else {
                    synchronized (messageLock) {
                        if (safetyTimerDisableSendMessage != null) {
                            safetyTimerDisableSendMessage.receiveConfirm(monitorCenterState);
                        } else if (safetyTimerEnableSendMessage != null) {
                            safetyTimerEnableSendMessage.receiveConfirm(monitorCenterState);
                        }
                    }
                }
            } catch (ClassCastException e) {
                FirebaseCrashlytics.getInstance().recordException(e);

                Timber.tag(TAG).d("BAD MonitorCenterState object");
            }
        }
    }

    /**
     * Settles a request from its sender's report. An action that fails the cast is logged and left
     * as NULL, which matches none of the action checks below. type picks the branch: a received
     * confirmation, a fatal or timeout outcome, or a retry prompt; any other type does nothing.
     */
    @Override
    public void sendResult(SafetyLinkService slService, Context context, int answer, Object action, int type) {
        CalAMP_Constants.ALONE_ACTION_TYPE actionType = CalAMP_Constants.ALONE_ACTION_TYPE.NULL;
        String text_message = null;
        boolean enableTimer = false;
        try {
            actionType = (CalAMP_Constants.ALONE_ACTION_TYPE) action;
        } catch (ClassCastException e) {

            Timber.tag(TAG).d("BAD ALONE_ACTION_TYPE object");
        }
        if (type == ActivitySendGeneralMessage.RECEIVED_CONFIRM_ANSWER) {
            // Inside this branch only SAFETY_ENABLE_DISABLE changes anything; MONITORING_ON enters
            // but does nothing. The pending sender is cleared, its kind picks the message text,
            // and the message is shown on the main thread through a one-shot task.
            if (actionType == CalAMP_Constants.ALONE_ACTION_TYPE.MONITORING_ON
                    || actionType == CalAMP_Constants.ALONE_ACTION_TYPE.SAFETY_ENABLE_DISABLE) {
                synchronized (messageLock) {
                    if (actionType == CalAMP_Constants.ALONE_ACTION_TYPE.SAFETY_ENABLE_DISABLE) {
                        String timerName = mContext.getString(R.string.safety_timer);
                        // With ten-code text presentation on, the name in the message is the
                        // safety timer's 10-code text instead of the string resource.
                        if (is10CodesAvailable()) {
                            timerName = MONITOR_CENTER_STATE.SAFETY_TIMER.code10Text;
                        }
                        if (safetyTimerDisableSendMessage != null) {
                            safetyTimerDisableSendMessage.cancel();
                            safetyTimerDisableSendMessage = null;
                            text_message = String.format(mContext.getString(R.string.safety_timer_disable_template), timerName);
                        } else if (safetyTimerEnableSendMessage != null) {
                            safetyTimerEnableSendMessage.cancel();
                            safetyTimerEnableSendMessage = null;
                            text_message = String.format(mContext.getString(R.string.safety_timer_enable_template), timerName);
                            enableTimer = true;
                        }
                        String finalText_message = text_message;
                        executeTask(new UIUpdateTimerTask(mHandler, () -> showCenteredUiNotification(finalText_message)));
                        onClick_SafetyTime_UnBlock();
                    }
                }
                // Runs after the lock is released. Listeners get true only when an enable request
                // was pending, so a disable, or no pending sender at all, reports false.
                if (actionType == CalAMP_Constants.ALONE_ACTION_TYPE.SAFETY_ENABLE_DISABLE) {
                    if (enableTimer) {
                        onPlayPauseButtonClicked(true);
                    } else {
                        onPlayPauseButtonClicked(false);
                    }
                }
            } else {
                // For any other action, an answer of 0 clears whichever sender is pending, the
                // disable sender first.
                if (answer == 0) {
                    if (safetyTimerDisableSendMessage != null) {
                        safetyTimerDisableSendMessage.cancel();
                        safetyTimerDisableSendMessage = null;
                    } else if (safetyTimerEnableSendMessage != null) {
                        safetyTimerEnableSendMessage.cancel();
                        safetyTimerEnableSendMessage = null;
                    }
                }
            }
            if (actionType == CalAMP_Constants.ALONE_ACTION_TYPE.SAFETY_ENABLE_DISABLE) {
                onClick_SafetyTime_UnBlock();
            }
        } else if (type == ActivitySendGeneralMessage.PROMPT_FATAL || type == ActivitySendGeneralMessage.MONITOR_TIMEOUT_ANSWER) {
            // On a fatal or timeout outcome, the pending sender is dropped, the tap block is
            // cleared and the progress is hidden before the user is told.
            if (safetyTimerDisableSendMessage != null) {
                safetyTimerDisableSendMessage.cancel();
                safetyTimerDisableSendMessage = null;
            } else if (safetyTimerEnableSendMessage != null) {
                safetyTimerEnableSendMessage.cancel();
                safetyTimerEnableSendMessage = null;
            }
            onClick_SafetyTime_UnBlock();
            toggleProggress(false);
            // Without Bivy, a timeout snackbar is posted. With Bivy, a local broadcast on the
            // bivyRetry action carries the action name and the last YES token for any receiver
            // registered on that action.
            if (!BivyConnection.getObject().isBivyConnected()) {
                executeTask(new UIUpdateTimerTask(mHandler, () -> showUiNotification(mContext.getString(R.string.monitor_center_timeout))));
            } else {
                Intent retry = new Intent("bivyRetry");
                retry.putExtra("action", "SAFETY_ENABLE_DISABLE");
                retry.putExtra("actionToken", actionToken);
                if (mContext != null) {

                    Log.d(TAG, "BivyRetry-Broadcast sent successfully");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(retry);
                } else {
                    Log.e(TAG, "BivyRetry-Failed to send broadcast: mContext is null");
                }
            }
        } else if (type == ActivitySendGeneralMessage.PROMPT_RETRY) {
            // The retry token is rebuilt from the pending sender and defaults to the enable prompt
            // when no sender or only the enable sender is pending. Example: a pending disable
            // request gives token 50. onDialogResult then sends the disable again if answer equals
            // Dialog_YesNoOK.YES_CLICKED, while a NO answer only clears the tap block.
            Integer token = PROMPT_AREYOUSURE_ENABLE_SAFETY;
            if (safetyTimerDisableSendMessage != null) {
                safetyTimerDisableSendMessage.cancel();
                safetyTimerDisableSendMessage = null;
                token = PROMPT_AREYOUSURE_DISABLE_SAFETY;
            } else if (safetyTimerEnableSendMessage != null) {
                safetyTimerEnableSendMessage.cancel();
                safetyTimerEnableSendMessage = null;
            }
            // Progress is shown when answer is 0 and hidden otherwise, before the answer is
            // replayed through onDialogResult.
            toggleProggress(answer == 0);
            onDialogResult(slService, answer, token, context);
        }
    }

    @Override
    public void showProgress(boolean showHide) {
        toggleProggress(showHide);
    }


    /**
     * Reads the user's text presentation choice, falling back to the default display value when
     * none is stored, and reports whether it equals the ten-codes display value.
     */
    @Override
    public boolean is10CodesAvailable() {
        String textPresentation = userSharedPreferences.getString(UserOptions.TEXT_PRESENTATION, UserOptions.TEXT_PRESENTATION_DEFAULT.valueToDisplay);
        return UserOptions.TEXT_PRESENTATION_ENUM.TEN_CODES.valueToDisplay.equals(textPresentation);
    }

    /**
     * Cancels and replaces any task under msg, because a java.util.TimerTask can be scheduled only
     * once; callers therefore pass a fresh task on each start. The first run is immediate and
     * later runs follow at a fixed rate of UPDATE_RATE_MS, so runs that fall behind are made up in
     * quick succession.
     */
    private void scheduleTask(@Msg int msg, @NonNull final TimerTask timerTask) {
        cancelTask(msg);
        mTaskMap.put(msg, timerTask);
        mTimer.scheduleAtFixedRate(timerTask, 0, UPDATE_RATE_MS);
    }

    /**
     * Runs once as soon as the timer thread is free. The task is not stored in mTaskMap, so
     * cancelTask and unbindService cannot stop it.
     */
    private void executeTask(@NonNull final TimerTask timerTask) {
        mTimer.schedule(timerTask, 0);
    }

    /**
     * Cancelling a key with no task is a no-op. TimerTask.cancel stops future runs but does not
     * recall a runnable already posted to the main thread.
     */
    private void cancelTask(@Msg int msg) {
        final TimerTask task = mTaskMap.remove(msg);
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Bridges the timer thread and the main thread. Each run only posts the runnable to the
     * handler, so the work itself never runs on the timer thread.
     */
    private static class UIUpdateTimerTask extends TimerTask {

        private final Handler mHandler;
        private final Runnable mRunnable;

        public UIUpdateTimerTask(@NonNull Handler handler, @NonNull Runnable runnable) {
            mHandler = handler;
            mRunnable = runnable;
        }

        @Override
        public void run() {
            mHandler.post(mRunnable);
        }
    }

}
