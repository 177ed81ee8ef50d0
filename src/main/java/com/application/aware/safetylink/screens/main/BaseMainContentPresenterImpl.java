/*
 * Main-screen presenter that connects the view to the safety timer and the monitoring service, and
 * sends check-ins and hazard alerts. On bind it registers for timer UI callbacks. Once the service
 * connects, it registers for communication callbacks and draws the service's current monitor
 * state. A check-in click asks ConnectionSelector for a path. The internet path sends through an
 * ActivitySendMessage whose results come back through sendResult and onTransmitFailed. The Bivy
 * path encodes the payload and hands the bytes to the view. The two pending senders are shared
 * with service callbacks under messageLock, and mViewType holds what the view was last told to
 * draw.
 */
package com.application.aware.safetylink.screens.main;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.application.aware.safetylink.ConnectionSelector;
import com.application.aware.safetylink.analytics.Analytics;
import com.application.aware.safetylink.analytics.Events;
import com.application.aware.safetylink.bivy.app.BivyConnection;
import com.application.aware.safetylink.bivy.app.BivyService;
import com.application.aware.safetylink.bivy.app.utils.BivyShared;
import com.application.aware.safetylink.core.ConnectionStatus;
import com.application.aware.safetylink.core.LanneZaCommunicationsListener;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants.DATA_TYPES;
import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.calamp.ParameterPair;
import com.application.aware.safetylink.core.common.ActivitySendMessage;
import com.application.aware.safetylink.core.common.Dialog_YesNoOK;
import com.application.aware.safetylink.core.common.SendMessageListener;
import com.application.aware.safetylink.core.communication.CommunicationsState;
import com.application.aware.safetylink.core.companion.IndicatorImageManager.IndicatorState;
import com.application.aware.safetylink.core.mon.MonitorCenterState;
import com.application.aware.safetylink.core.mon.SafetyTimerMode;
import com.application.aware.safetylink.data.models.Configuration;
import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.screens.main.sign.SignInfo;
import com.application.aware.safetylink.screens.main.sign.overdue.SignOffOverdueStatusObservable;
import com.application.aware.safetylink.screens.main.sign.overdue.SignOffOverdueStatusObserver;
import com.application.aware.safetylink.screens.main.timer.SafetyTimer;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanneza.android.lanneza.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import timber.log.Timber;

/**
 * Acts as the sender listener for ActivitySendMessage, as the listener for communication events
 * from the service, and as the UI listener for the safety and hazard timers. Every view call is
 * guarded by a null check, because callbacks can arrive while no view is bound.
 */
public class BaseMainContentPresenterImpl extends MainContentPresenter implements SendMessageListener
        , LanneZaCommunicationsListener, SafetyTimer.HazardTimerUIUpdatesListener {
    private static final String TAG = BaseMainContentPresenterImpl.class.getSimpleName();
    /**
     * Guards checkinSendMessage and sendHazardMessage, which UI actions replace while service
     * callbacks route results and confirmations to them.
     */
    private final Object messageLock = new Object();
    private final Context mContext;
    private final SafetyTimer mSafetyTimer;
    private final SignInfo mSignInfo;
    private final SignOffOverdueStatusObservable mSignOffOverdueStatusObservable;
    private final CommentRepository mCommentRepository;
    private final SharedPreferences mUserSharedPreferences;
    private final Analytics mAnalytics;
    /**
     * Loaded once in the constructor for the login stored in user preferences when the presenter
     * is created, and read by disableTimerAllowed.
     */
    private final Configuration config;
    /**
     * Last monitor state seen by handleMonitorState. Null means none has been seen since
     * construction or since the last service disconnection, so the next non-null state counts as a
     * change.
     */
    private MONITOR_CENTER_STATE mMonitorCenterState;

    /**
     * Pending internet senders: each is non-null while a send waits for its answer. When both are
     * set, the check-in sender is the one that receives transmit results and confirmations.
     */
    private ActivitySendMessage           checkinSendMessage;
    private ActivitySendMessage           sendHazardMessage;
    /**
     * Holds the monitor state, timer type and safety-timer mode last pushed to the view; starts as
     * DISABLED/NORMAL/UNKNOWN through the private no-argument constructor.
     */
    ViewType mViewType = new ViewType();

    @Inject
    public BaseMainContentPresenterImpl(Application context,
                                        SafetyTimer safetyTimer,
                                        SignInfo signInfo,
                                        @Named("user_data") SharedPreferences userSharedPreferences,
                                        SignOffOverdueStatusObservable signOffOverdueStatusObservable,
                                        ConfigurationRepository configurationRepository,
                                        CommentRepository commentRepository,
                                        Analytics analytics) {
        super(context);
        mContext = context;
        mSafetyTimer = safetyTimer;
        mSignInfo = signInfo;
        mUserSharedPreferences = userSharedPreferences;
        mSignOffOverdueStatusObservable = signOffOverdueStatusObservable;
        mCommentRepository = commentRepository;
        mAnalytics = analytics;
        // Looks up the configuration for the stored login, using an empty login when none is
        // stored.
        config = configurationRepository.getUserConfig(userSharedPreferences.getString(UserOptions.USER_LOGIN, ""));
    }

    @Override
    public void bind(MainContentView view) {
        // The presenter listens to the safety and hazard timers only while a view is bound; unbind
        // removes both registrations.
        addSafetyTimerUIUpdatesListener(this);
        addHazardTimerUIUpdatesListener(this);
        super.bind(view);
    }

    @Override
    public void unbind() {
        removeSafetyTimerUIUpdatesListener(this);
        removeHazardTimerUIUpdatesListener(this);
        // The timers stop only when there is no view or the view is not being recreated for a
        // configuration change, so a rotation keeps the assist, hazard and emergency timers
        // running.
        if ((getView() == null || !getView().isChangingConfigurations()) && mSafetyTimer != null) {
            mSafetyTimer.stopAssistTimer();
            mSafetyTimer.stopHazardTimer();
            mSafetyTimer.stopEmergencyTimer();
        }
        super.unbind();
    }

    @Override
    protected void handleServiceConnection() {
        // Draws the service's current state at once instead of waiting for the next MONITOR_STATE
        // signal.
        getService().addLanneZaCommunicationsListener(this);
        handleMonitorState(getService().GetCurrentMonitorState());
    }

    @Override
    protected void handleServiceDisconnection() {
        getService().removeLanneZaCommunicationsListener(this);
        // Clearing the last state makes the first state after a reconnect count as changed, so the
        // view is redrawn.
        mMonitorCenterState = null;
    }

    @Override
    public void onMainScreenLeft() {
        mSafetyTimer.stopTillEmergencyTimer();
    }

    @Override
    public void safetyTimerClicked(View view) {
        if (isServiceBound()) {
            // Nothing happens while the service is unbound, because the click handler needs the
            // service's current monitor state.
            mSafetyTimer.onClick_SafetyTime(getService().GetCurrentMonitorState());
        }
    }

    @Override
    public void playPauseButtonClick(boolean isPlaying) {
        toggleProgress(false);
        if (isServiceBound()) {
            // The safety-timer value from the monitor state is an absolute deadline in epoch
            // milliseconds (updateUISafetyTimer subtracts the current time from it), so the timer
            // restarts toward the service's deadline.
            mSafetyTimer.startSafetyTimer(getService().GetCurrentMonitorState().getTimeMs(MONITOR_CENTER_STATE.SAFETY_TIMER));
        }
    }

    @Override
    public void toggleProgress(boolean isShown) {
        if (getView() != null) {
            getView().toggleProgress(isShown);
        }
    }

    @Override
    public void startSafetyTimer() {
        if (isServiceBound()) {
            mSafetyTimer.startSafetyTimer(getService().GetCurrentMonitorState().getTimeMs(MONITOR_CENTER_STATE.SAFETY_TIMER));
        }
    }

    @Override
    public void stopSafetyTimer() {
        mSafetyTimer.stopSafetyTimer();
    }

    @Override
    public void onButtonCheckInClicked(MONITOR_CENTER_STATE monitorCenterState) {
        // The selector calls back either internet() or bivy(). The internet path branches on the
        // monitor state passed in, and the Bivy path branches on the state kept in BivyShared.
        new ConnectionSelector().getConnectionSelector(mContext, new ConnectionSelector.ConnectionCallback() {
            @Override
            public void internet() {
                startInternetLogic(monitorCenterState);
            }

            @Override
            public void bivy() {
                startBivyLogic();
            }
        });
    }

    /**
     * Bivy variant of the check-in button: in the Bivy HAZARD state it needs a non-blank comment
     * and sends a hazard; otherwise it opens the sign-off form or sends a check-in. The comment
     * comes from getComment, which is keyed by the service's monitor state and is empty while the
     * service is unbound.
     */
    public void startBivyLogic() {
        String comments = getComment();
        Log.e("comments", "inside bivy logic");

        if ((new BivyShared(mContext).getCurrentState()).equalsIgnoreCase(BivyService.BIVY_ACTION.HAZARD.toString())) {
            if (isEmpty(comments)) {
                if (getView() != null) {
                    getView().showEmptyCommentsError();
                }
            } else {
                startBivyHazard(comments);
            }
        } else {
            // When sign-off is due no later than the safety deadline, the user is sent to the
            // sign-off form instead of checking in. For example, a sign-off stored at 1000 and a
            // safety deadline of 1500 opens the form.
            if (isSafetyTimerEqualRemainingTimeUntilSignOff()) {
                if (getView() != null) {
                    getView().openSignOffForm(true);
                }
            } else {
                startBivyCheckIn(comments);
            }
        }
    }

    public void startInternetLogic(MONITOR_CENTER_STATE monitorCenterState) {

        String comments = getComment();
        // ASSIST, ON, OVER_DUE (a check-in answers the overdue timer) and EMERGENCY all lead to a
        // check-in, and HAZARD needs a non-blank comment. Any other state sends nothing.
        switch (monitorCenterState) {
            case ASSIST:
            case ON:
            case OVER_DUE:
            case EMERGENCY:
                if (isSafetyTimerEqualRemainingTimeUntilSignOff()) {
                    if (getView() != null) {
                        getView().openSignOffForm(true);
                    }
                } else {
                    checkIn(comments);
                }
                break;
            case HAZARD:
                if (isEmpty(comments)) {
                    if (getView() != null) {
                        getView().showEmptyCommentsError();
                    }
                } else {
                    startHazard(comments);
                }
            default:
                break;
        }
        // The click is tracked for every state, including when the sign-off form opened, an
        // empty-comment error was shown or nothing was sent.
        mAnalytics.trackEvent(Events.checkInButtonClicked(monitorCenterState.toString()));
    }

    @Override
    public boolean isSafetyTimerEqualRemainingTimeUntilSignOff() {
        // Returns true only when a sign-off time is stored (non-zero) and is at or before the
        // safety deadline. For example, sign-off 1000 with safety 1500 gives true, sign-off 2000
        // gives false, and a safety value of 0 (unbound or invalid) gives false for any positive
        // sign-off.
        long safetyTimeMs = getSafetyTimeMs();
        long timeMs = mUserSharedPreferences.getLong(UserOptions.SIGN_OFF_TIME, 0);
        return timeMs > 0 && timeMs <= safetyTimeMs;
    }

    protected boolean isEmpty(String s) {
        // Null and whitespace-only strings both count as empty.
        return s == null || s.trim().isEmpty();
    }

    /**
     * Internet check-in. It checks the location, shows progress, builds the payload (manual
     * location, note and time-zone offset) and sends a MONITORING_ON action. The result returns
     * through sendResult or onTransmitFailed.
     */
    public void checkIn(String comments) {

        if (isServiceBound()) {
            String        location      = mUserSharedPreferences.getString(UserOptions.MANUAL_LOCATION, "");
            IndicatorState statusOfGPS   = getService().GetCurrentIndicatorStatus().statusOfGPS();
            // A manual location is required only when the GPS indicator is not GOOD. With good GPS
            // an empty location is simply left out of the payload.
            if (statusOfGPS != IndicatorState.GOOD) { //if GPS is not good and manual location is not set
                if (location.isEmpty()) {
                    if (getView() != null) {
                        getView().showSnackBar(mContext.getString(R.string.manual_location_required));
                    }
                    return;
                }
            }
            if (getView() != null) {
                getView().toggleProgress(true);
            }
            List<ParameterPair> data = new ArrayList<>();
            if (!location.isEmpty()) {
                data.add(new ParameterPair(DATA_TYPES.MANUAL_LOCATION, location));
            }
            if (!isEmpty(comments)) {
                data.add(new ParameterPair(DATA_TYPES.MONITOR_NOTE, comments));
            }
            // getOffset for the current instant includes daylight saving. For example, UTC-5 gives
            // -18000000 ms, which becomes -18000 seconds.
            int offsetInSeconds = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
            data.add(new ParameterPair(DATA_TYPES.TZ_OFFSET_SECONDS, offsetInSeconds)); // offset should be in seconds format
            synchronized (messageLock) {
                // The new sender is stored under the lock so that onCommunicationsTransmitResult
                // and onCommunicationsSignalService see either the old reference or the new one,
                // never a half-set field.
                checkinSendMessage = new ActivitySendMessage(getService(), this, mContext);
                checkinSendMessage.Send(CalAMP_Constants.ALONE_ACTION_TYPE.MONITORING_ON, data);
            }
        }
    }

    /**
     * Builds the same payload as checkIn, but encodes it with BivyConnection and gives the bytes
     * to the view with the CHECK_IN action. No progress is shown and no pending sender is set.
     */
    public void startBivyCheckIn(String comments) {
        if (isServiceBound()) {
            String        location      = mUserSharedPreferences.getString(UserOptions.MANUAL_LOCATION, "");
            IndicatorState statusOfGPS   = getService().GetCurrentIndicatorStatus().statusOfGPS();
            if (statusOfGPS != IndicatorState.GOOD) { //if GPS is not good and manual location is not set
                if (location.isEmpty()) {
                    if (getView() != null) {
                        getView().showSnackBar(mContext.getString(R.string.manual_location_required));
                    }
                    return;
                }
            }
            List<ParameterPair> data = new ArrayList<>();
            if (!location.isEmpty()) {
                data.add(new ParameterPair(DATA_TYPES.MANUAL_LOCATION, location));
            }
            if (!isEmpty(comments)) {
                data.add(new ParameterPair(DATA_TYPES.MONITOR_NOTE, comments));
            }
            int offsetInSeconds = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
            data.add(new ParameterPair(DATA_TYPES.TZ_OFFSET_SECONDS, offsetInSeconds)); // offset should be in seconds format
            byte[] BivySinSendData = BivyConnection.getObject().getBivySendData(mContext, CalAMP_Constants.ALONE_ACTION_TYPE.MONITORING_ON, data);
            getView().sendToBivy(BivySinSendData, BivyService.BIVY_ACTION.CHECK_IN);
        }

    }

    /**
     * Internet hazard alert. The duration is read from the comment repository before anything
     * else, the location rule matches checkIn, and the payload carries the location, hazard
     * comments and duration in minutes.
     */
    public void startHazard(String comments) {
        int hazardTimerDurationMins = getHazardTimerDurationFromUser();
        if (isServiceBound()) {
            String        location      = mUserSharedPreferences.getString(UserOptions.MANUAL_LOCATION, "");
            IndicatorState statusOfGPS   = getService().GetCurrentIndicatorStatus().statusOfGPS();
            if (statusOfGPS != IndicatorState.GOOD) { //if GPS is not good and manual location is not set
                if (location.isEmpty()) {
                    if (getView() != null) {
                        getView().showEmptyLocationError();
                    }
                    return;
                }
            }

            if (getView() != null) {
                final MonitorCenterState monitorCenterState = getService().GetCurrentMonitorState();
                // Warns when the hazard would end after the sign-off deadline, but the send still
                // goes ahead. For example, at 12:00 with a 120-minute duration the hazard ends at
                // 14:00, so a sign-off at 13:30 triggers the message.
                if (monitorCenterState.isTimeValid(MONITOR_CENTER_STATE.SIGN_OFF_TIMER) &&
                        (System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(hazardTimerDurationMins, TimeUnit.MINUTES) >
                                monitorCenterState.getTimeMs(MONITOR_CENTER_STATE.SIGN_OFF_TIMER))) {
                    getView().showExtendSignOffMessage();
                }
                getView().toggleProgress(true);
            }
            List<ParameterPair> data = new ArrayList<>();
            if (!location.isEmpty()) {
                data.add(new ParameterPair(DATA_TYPES.MANUAL_LOCATION, location));
            }
            // comments must not be null here because trim is called on it. startInternetLogic only
            // passes non-blank text.
            if (!comments.trim().isEmpty()) {
                data.add(new ParameterPair(DATA_TYPES.HAZARD_COMMENTS, comments));
            }
            data.add(new ParameterPair(DATA_TYPES.HAZARD_TIMER_DURATION, hazardTimerDurationMins)); // hazard timer duration should be in minutes

            // The hazard send is tracked with the check-in attempt event.
            mAnalytics.trackEvent(Events.checkInAttempt(mContext));
            synchronized (messageLock) {
                sendHazardMessage = new ActivitySendMessage(getService(), this, mContext);
                sendHazardMessage.Send(CalAMP_Constants.ALONE_ACTION_TYPE.HAZARD, data);

            }
        }
    }

    /**
     * Bivy counterpart of startHazard: same location rule, sign-off warning and payload, then the
     * bytes are encoded and handed to the view with the HAZARD action. No progress is shown and no
     * pending sender is set.
     */
    public void startBivyHazard(String comments) {
        int hazardTimerDurationMins = getHazardTimerDurationFromUser();

        if (isServiceBound()) {
            String        location      = mUserSharedPreferences.getString(UserOptions.MANUAL_LOCATION, "");
            IndicatorState statusOfGPS   = getService().GetCurrentIndicatorStatus().statusOfGPS();
            if (statusOfGPS != IndicatorState.GOOD) { //if GPS is not good and manual location is not set
                if (location.isEmpty()) {
                    if (getView() != null) {
                        getView().showEmptyLocationError();
                    }
                    return;
                }
            }

            if (getView() != null) {
                final MonitorCenterState monitorCenterState = getService().GetCurrentMonitorState();
                if (monitorCenterState.isTimeValid(MONITOR_CENTER_STATE.SIGN_OFF_TIMER) &&
                        (System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(hazardTimerDurationMins, TimeUnit.MINUTES) >
                                monitorCenterState.getTimeMs(MONITOR_CENTER_STATE.SIGN_OFF_TIMER))) {
                    getView().showExtendSignOffMessage();

                }
            }
            List<ParameterPair> data = new ArrayList<>();
            if (!location.isEmpty()) {
                data.add(new ParameterPair(DATA_TYPES.MANUAL_LOCATION, location));
            }
            if (!comments.trim().isEmpty()) {
                data.add(new ParameterPair(DATA_TYPES.HAZARD_COMMENTS, comments));
            }
            data.add(new ParameterPair(DATA_TYPES.HAZARD_TIMER_DURATION, hazardTimerDurationMins)); // hazard timer duration should be in minutes
            byte[] BivySinSendData = BivyConnection.getObject().getBivySendData(mContext, CalAMP_Constants.ALONE_ACTION_TYPE.HAZARD, data);
                getView().sendToBivy(BivySinSendData, BivyService.BIVY_ACTION.HAZARD);

        }

    }

    @Override
    public boolean is10CodesAvailable() {
        // True only when the stored text presentation equals the TEN_CODES display value. A
        // missing preference falls back to the default presentation.
        return UserOptions.TEXT_PRESENTATION_ENUM.TEN_CODES.valueToDisplay.equals(
                mUserSharedPreferences.getString(UserOptions.TEXT_PRESENTATION, UserOptions.TEXT_PRESENTATION_DEFAULT.valueToDisplay));
    }


    @Override
    public String getComment() {
        if (isServiceBound()) {
            // Drafts are keyed by the name of the current monitor state, so each state keeps its
            // own comment. clearComments later empties the draft under the matching key.
            return mCommentRepository.getComment(getService().GetCurrentMonitorState().monitorState.name());
        }
        return "";
    }


    public String getBivyHazardComment() {
        if (isServiceBound()) {
            // Uses the Bivy HAZARD action string as the key, but still returns an empty string
            // while the service is unbound.
            return mCommentRepository.getComment(BivyService.BIVY_ACTION.HAZARD.toString());
        }
        return "";
    }

    @Override
    public void onHazardDurationUpdate(String hazard) {
        // Stored as text and parsed back by getHazardTimerDurationFromUser.
        mCommentRepository.setHazardTimerValue(hazard);
    }

    @Override
    public int getHazardTimerDurationFromUser() {
        try {
            // An unparsable value, including null or an empty string, is recorded to Crashlytics
            // and replaced by 120, which the hazard senders put in the payload as minutes.
            return Integer.parseInt(mCommentRepository.getHazardTimerValue());
        } catch (NumberFormatException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return 120;
        }
    }

    @Override
    public ViewType getViewTypeForDisabled() {
        // Updates the shared mViewType but returns a separate instance, so changes the caller
        // makes do not reach the presenter's state.
        mViewType.setMonitorCenterState(MONITOR_CENTER_STATE.DISABLED);
        mViewType.setTimerType(TIMER_TYPE.NORMAL);
        return new ViewType(MONITOR_CENTER_STATE.DISABLED, TIMER_TYPE.NORMAL);
    }

    @Override
    public int getSafetyTimerDurationSeconds() {
        int duration = 0;
        if (isServiceBound()) {
            try {
                // Integer division truncates, so 90500 ms gives 90 seconds. Any failure is logged
                // and the method returns 0, as it does while the service is unbound.
                duration = (int) (getService().GetCurrentMonitorState().getSafetyTimerDurationMs() / 1000);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Timber.tag(TAG).d(e.getLocalizedMessage());
            }
        }
        return duration;
    }

    @Override
    public void setSafetyTimerDurationSeconds(int durationSeconds) {
        // TimeUnit.toMinutes truncates, so 150 seconds becomes 2 minutes and anything under 60
        // seconds becomes 0. While the service is unbound nothing is stored.
        if (isServiceBound()) {
            try {
                // The monitor state keeps the duration in whole minutes.
                getService().GetCurrentMonitorState().setSafetyTimerDurationMinutes((int) TimeUnit.SECONDS.toMinutes(durationSeconds));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Timber.tag(TAG).d(e.getLocalizedMessage());
            }
        }
    }

    @Override
    public int getHazardTimerDurationSeconds() {
        int duration = 0;
        if (isServiceBound()) {
            try {
                // The full hazard length is the hazard deadline minus the start time kept by the
                // safety timer. For example, a deadline 120000 ms after the start gives 120
                // seconds, which updateUIHazardTimer uses as the progress maximum.
                long timeMs = getService().GetCurrentMonitorState().getTimeMs(MONITOR_CENTER_STATE.HAZARD_TIMER) - mSafetyTimer.getHazardStartTimeMs();
                duration = (int) (timeMs / 1000);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Timber.tag(TAG).d(e.getLocalizedMessage());
            }
        }
        return duration;
    }

    @Override
    public void setStartSafetyTimeMillisToCurrentTime() {
        mSafetyTimer.setStartSafetyTimeMillisToCurrentTime();
    }

    @Override
    public long getSafetyTimeMs() {
        // Stays 0 when the service is unbound or the safety time is not valid. Callers treat 0 as
        // "no timer": handleTimeUpdate only logs, and the sign-off comparison returns false.
        long safetyTimeMs = 0L;
        if (isServiceBound()) {
            MonitorCenterState monitorCenterState = getService().GetCurrentMonitorState();
            if (monitorCenterState.isTimeValid(MONITOR_CENTER_STATE.SAFETY_TIMER)) {
                safetyTimeMs = monitorCenterState.getTimeMs(MONITOR_CENTER_STATE.SAFETY_TIMER);
            }
        }
        return safetyTimeMs;
    }

    @Override
    public long getHazardTimeMs() {
        if (isServiceBound()) {
            // Unlike getSafetyTimeMs, no validity check is made here; the stored hazard time is
            // returned as is.
            return getService().GetCurrentMonitorState().getTimeMs(MONITOR_CENTER_STATE.HAZARD_TIMER);
        } else {
            return 0L;
        }
    }

    @Override
    public void addSafetyTimerUIUpdatesListener(SafetyTimer.SafetyTimerUIUpdatesListener listener) {
        // These add/remove pairs only forward to the safety timer, SignInfo or the overdue
        // observable; the presenter keeps no list of its own.
        mSafetyTimer.addSafetyTimerUIUpdatesListener(listener);
    }

    @Override
    public void removeSafetyTimerUIUpdatesListener(SafetyTimer.SafetyTimerUIUpdatesListener listener) {
        mSafetyTimer.removeSafetyTimerUIUpdatesListener(listener);
    }

    @Override
    public void addUIUpdatesListener(SafetyTimer.UIUpdatesListener listener) {
        mSafetyTimer.addUIUpdatesListener(listener);
    }

    @Override
    public void removeUIUpdatesListener(SafetyTimer.UIUpdatesListener listener) {
        mSafetyTimer.removeUIUpdatesListener(listener);
    }

    @Override
    public void addSignOffOverdueStatusObserver(SignOffOverdueStatusObserver observer) {
        mSignOffOverdueStatusObservable.addObserver(observer);
    }

    @Override
    public void removeSignOffOverdueStatusObserver(SignOffOverdueStatusObserver observer) {
        mSignOffOverdueStatusObservable.removeObserver(observer);
    }

    @Override
    public void addSafetyTimeClickListener(SafetyTimer.OnSafetyTimeClickListener listener) {
        mSafetyTimer.addSafetyTimeClickListener(listener);
    }

    @Override
    public void removeSafetyTimeClickListener(SafetyTimer.OnSafetyTimeClickListener listener) {
        mSafetyTimer.removeSafetyTimeClickListener(listener);
    }

    @Override
    public void addUserDataUpdatesListener(SignInfo.UIUpdatesListener listener) {
        mSignInfo.addUIUpdatesListener(listener);
    }

    @Override
    public void removeUserDataUpdatesListener(SignInfo.UIUpdatesListener listener) {
        mSignInfo.removeUIUpdatesListener(listener);
    }

    @Override
    public void onDialogResult(int answer, int token, Context context) {
        // For a yes answer over the internet, progress is shown while the timer dialog result is
        // sent. Bivy shows nothing. The result goes to the safety timer for every answer.
        if (answer == Dialog_YesNoOK.YES_CLICKED) {
            new ConnectionSelector().getConnectionSelector(context, new ConnectionSelector.ConnectionCallback() {
                @Override
                public void internet() {
                    toggleProgress(true);
                }

                @Override
                public void bivy() {

                }
            });

        }
        // The safety timer receives the answer on both connection paths and for yes and no alike;
        // progress is the only part that depends on the path.
        mSafetyTimer.onDialogResult(getService(), answer, token, context);
        mAnalytics.trackEvent(Events.enableSafetyTimerDialog(answer, token));
    }

    @Override
    public void addHazardTimerUIUpdatesListener(SafetyTimer.HazardTimerUIUpdatesListener listener) {
        mSafetyTimer.addHazardTimerUIUpdatesListener(listener);
    }

    @Override
    public void removeHazardTimerUIUpdatesListener(SafetyTimer.HazardTimerUIUpdatesListener listener) {
        mSafetyTimer.removeHazardTimerUIUpdatesListener(listener);
    }

    @Override
    public boolean disableTimerAllowed() {
        // Read from the configuration loaded in the constructor.
        return config.getOptions().getDisableSafetyTimer();
    }

    /**
     * Called back by the ActivitySendMessage instances, which receive this presenter as their
     * listener. On a fatal prompt or a monitor timeout, both pending senders are cancelled,
     * progress is hidden and a snackbar appears unless Bivy is connected. On a confirmation,
     * progress is hidden and the handling depends on the action that was requested.
     */
    @Override
    public void sendResult(int code, Object info, int resultType) {
        switch (resultType) {
            case ActivitySendMessage.PROMPT_FATAL:
            case ActivitySendMessage.MONITOR_TIMEOUT_ANSWER:
                cancelSendMessage();
                if (getView() != null) {
                    getView().toggleProgress(false);
                    if(!BivyConnection.getObject().isBivyConnected())
                    {
                        getView().showSnackBar(mContext.getString(R.string.monitor_center_timeout));

                    }
                }
                break;
            case ActivitySendMessage.RECEIVED_CONFIRM_ANSWER:
                if (getView() != null) {
                    getView().toggleProgress(false);
                }
                final CalAMP_Constants.ALONE_ACTION_TYPE requestedActionType = getRequestedActionType(info);

                switch (requestedActionType) {
                    case MONITORING_ON:
                        if (getView() != null) {
                            getView().onCheckInClicked();
                        }
                        Log.e("safetyTimeMs", getSafetyTimeMs() + "");

                        mAnalytics.trackEvent(Events.checkInSuccess(mContext));
                        // Clears the draft stored under "ON", which is the key getComment uses
                        // while the monitor state is ON.
                        clearComments("ON");
                        synchronized (messageLock) {
                            // Cancelling and clearing the check-in sender under the lock means
                            // later transmit results and confirmations go to the hazard sender, or
                            // to nothing.
                            checkinSendMessage.Cancel();
                            checkinSendMessage = null;
                        }
                        break;
                    case HAZARD:
                        if (getView() != null) {
                            getView().showSnackBar(MONITOR_CENTER_STATE.HAZARD.toString(is10CodesAvailable()) + mContext.getString(R.string.sent_successfully));
                        }
                        clearComments(requestedActionType.name());
                        synchronized (messageLock) {
                            // Clearing the reference takes the hazard sender out of the routing in
                            // onCommunicationsTransmitResult and onCommunicationsSignalService.
                            sendHazardMessage = null;
                        }
                        break;
                    default:
                        // Other action types only clear the draft stored under the action's name.
                        clearComments(requestedActionType.name());
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void clearComments(String type) {
        mCommentRepository.setComment(type, "");
    }

    @Override
    public void onTransmitFailed(CalAMP_Constants.ALONE_ACTION_TYPE actionType, String reason) {
        // Any failed transmit drops both pending senders. The failure dialog appears only when
        // Bivy is not connected.
        cancelSendMessage();
        if (getView() != null) {
            getView().toggleProgress(false);
            if(!BivyConnection.getObject().isBivyConnected()) {
                getView().showDialogWithResult(actionType, reason);
            }
        }
    }

    /**
     * Cancels and clears whichever senders are pending; a sender that is already null is skipped.
     */
    public void cancelSendMessage() {
        synchronized (messageLock) {
            if (sendHazardMessage != null) {
                sendHazardMessage.Cancel();
                sendHazardMessage = null;
            }
            if (checkinSendMessage != null) {
                checkinSendMessage.Cancel();
                checkinSendMessage = null;
            }
        }
    }

    @Override
    public void onCommunicationsTransmitResult(boolean messageSuccess, int errorNumber, String errorMsg) {
        // Forwards the service's transmit result to the pending check-in sender if there is one,
        // otherwise to the hazard sender. With neither pending, the result is dropped.
        synchronized (messageLock) {
            if (checkinSendMessage != null) {
                checkinSendMessage.TransmitResult(messageSuccess, errorNumber, errorMsg);
            } else if (sendHazardMessage != null) {
                sendHazardMessage.TransmitResult(messageSuccess, errorNumber, errorMsg);
            }
        }


    }

    @Override
    public void onCommunicationsSignalService(CalAMP_Constants.ALONE_MESSAGE_TYPE messageType, Object o) {
        Timber.tag(TAG).i("onCommunicationsStatusChange: " + messageType + "; " + o);
        // Only MONITOR_STATE signals are handled; every other message type is just logged.
        if (messageType == CalAMP_Constants.ALONE_MESSAGE_TYPE.MONITOR_STATE) {

            try {
                MonitorCenterState monitorCenterState = (MonitorCenterState) o;
                // States produced by MONITOR_CHANGE or REQUEST_STATE are not treated as answers to
                // a send, so only other states confirm the pending check-in or hazard sender.
                if ((monitorCenterState.actionRequested != CalAMP_Constants.ALONE_ACTION_TYPE.MONITOR_CHANGE) &&
                        (monitorCenterState.actionRequested != CalAMP_Constants.ALONE_ACTION_TYPE.REQUEST_STATE)) {
                    synchronized (messageLock) {
                        if (checkinSendMessage != null) {
                            checkinSendMessage.ReceiveConfirm(monitorCenterState);
                        } else if (sendHazardMessage != null) {
                            sendHazardMessage.ReceiveConfirm(monitorCenterState);
                        }
                    }
                }
                // A state with monitorAccepts set ends here and never reaches handleMonitorState,
                // so the view is not redrawn for it.
                if (monitorCenterState.monitorAccepts) {
                    return;
                }
                handleMonitorState(monitorCenterState);
            } catch (ClassCastException cce) {
                FirebaseCrashlytics.getInstance().recordException(cce);
                Timber.tag(BaseMainContentPresenterImpl.class.getName()).d("BAD MonitorCenterState object");
            }
        }
    }

    @Override
    public void onCommunicationsStatusChange(CommunicationsState.Status status, String extraInfo) {

    }

    @Override
    public void onCommunicationsStateChange(CommunicationsState state) {
    }

    @Override
    public void onCommunicationsConnectionStatusChange(ConnectionStatus connectionStatus) {
    }

    /**
     * Redraws the view only while the service's communications state is ACTIVE and something has
     * changed. A change means the monitor state differs from the last one, a first non-null state
     * has arrived, or the safety-timer mode differs from the one in mViewType.
     */
    private void handleMonitorState(MonitorCenterState monitorCenterState) {

        CommunicationsState communicationsState = getService().GetCurrentCommunicationsState();
        if (communicationsState != null) {
            if (communicationsState.status.get() == CommunicationsState.Status.ACTIVE) {
                boolean monitorStateChanged = false;

                if ((mMonitorCenterState != null) && (!mMonitorCenterState.equals(monitorCenterState.monitorState))) {
                    monitorStateChanged = true;
                } else if (mMonitorCenterState == null && monitorCenterState.monitorState != null) {
                    monitorStateChanged = true;

                }
                if (mViewType.mSafetyTimerMode != monitorCenterState.safetyTimerMode) {
                    monitorStateChanged = true;
                }
                if (getView() != null && monitorStateChanged) {
                    // Turning the monitor OFF resets the timer type to NORMAL, so an earlier
                    // OVERDUE or STOPPED look is not carried into the redraw.
                    if (monitorCenterState.monitorState.equals(MONITOR_CENTER_STATE.OFF)) {
                        mViewType.setTimerType(TIMER_TYPE.NORMAL);
                    }
                    getView().handleTimerTypeChange(new ViewType(monitorCenterState.monitorState, mViewType.getTimerType(), monitorCenterState.safetyTimerMode),
                            monitorCenterState.isTimeValid(MONITOR_CENTER_STATE.SIGN_OFF_TIMER));
                    mViewType.mSafetyTimerMode = monitorCenterState.safetyTimerMode;
                    mViewType.setMonitorCenterState(monitorCenterState.monitorState);
                }
                // The last state is recorded even when no view is bound. A change that arrives
                // without a view is therefore not redrawn later unless the mode also differs.
                mMonitorCenterState = monitorCenterState.monitorState;
            }
        }
    }

    @Override
    public void onSafetyTimerManuallyStopped() {
        // Only the first manual stop redraws; further calls while the type is already STOPPED do
        // nothing.
        if (!TIMER_TYPE.STOPPED.equals(mViewType.getTimerType())) {
            mViewType.setTimerType(TIMER_TYPE.STOPPED);
            if (getView() != null) {
                getView().handleTimerTypeChange(new ViewType(mViewType.getMonitorCenterState(), TIMER_TYPE.STOPPED));
            }
        }
    }

    @Override
    public void updateUISafetyTimerEnabledState(boolean isEnabled) {
        // Disabling marks mViewType as DISABLED. The view always receives a ViewType with the
        // DISABLED state and the current timer type, while isEnabled is passed separately.
        if (!isEnabled) {
            mViewType.setMonitorCenterState(MONITOR_CENTER_STATE.DISABLED);
        }
        mAnalytics.trackEvent(Events.just(isEnabled ? "Safety_Timer_Started" : "Safety_Timer_Stopped"));
        if (getView() != null) {
            getView().updateUISafetyTimerEnabledState(isEnabled, new ViewType(MONITOR_CENTER_STATE.DISABLED, mViewType.getTimerType()));
        }
    }

    @Override
    public void updateUISafetyTimer() {
        if (getView() != null) {
            if (getView().isAdded()) {
                // Each tick redraws the timer type and time text through handleTimeUpdate, then
                // the progress. For example, a 3600-second duration with the deadline 600000 ms
                // away gives setProgress(3600, 600, 3600); after the deadline the remaining time
                // is clamped to 0.
                long timeMs = getSafetyTimeMs();
                handleTimeUpdate(timeMs);
                int startTimeSeconds = getSafetyTimerDurationSeconds();
                // toSeconds truncates toward zero, so 999 ms left shows as 0 seconds.
                int remainingTimeSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(timeMs - System.currentTimeMillis());
                remainingTimeSeconds = Math.max(remainingTimeSeconds, 0);
                getView().setProgress(startTimeSeconds, remainingTimeSeconds, startTimeSeconds);
            }
        }
    }

    @Override
    public void updateUIHazardTimer() {
        if (getView() != null && getView().isAdded()) {
            long timeMs = getHazardTimeMs();
            // Same calculation as updateUISafetyTimer, using the hazard deadline and the hazard
            // length computed in getHazardTimerDurationSeconds.
            int startTimeSeconds = getHazardTimerDurationSeconds();
            handleTimeUpdate(timeMs);
            int remainingTimeSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(timeMs - System.currentTimeMillis());
            remainingTimeSeconds = Math.max(remainingTimeSeconds, 0);
            getView().setProgress(startTimeSeconds, remainingTimeSeconds, startTimeSeconds);
        }

    }

    private void handleTimeUpdate(long timeMs) {
        // shows the overdue time as a positive value once the deadline has passed
        if (timeMs > 0) {
            if (getView() == null) {
                return;
            }
            // Truncation toward zero keeps the type NORMAL until at least a full second has passed
            // beyond the deadline. At -500 ms the value is 0, which counts as NORMAL; at -90500 ms
            // it is -90, so 90 is shown as OVERDUE.
            long timeComparison = TimeUnit.MILLISECONDS.toSeconds(timeMs - System.currentTimeMillis());

            long displayTime = timeComparison;
            if (timeComparison < 0) {
                displayTime *= -1;
                mViewType.setTimerType(TIMER_TYPE.OVERDUE);
                // The view is sent a new ViewType on every tick, with the mode taken from
                // mViewType as last set by handleMonitorState.
                getView().handleTimerTypeChange(new ViewType(mViewType.getMonitorCenterState(), TIMER_TYPE.OVERDUE, mViewType.getSafetyTimerMode()));
            } else {
                mViewType.setTimerType(TIMER_TYPE.NORMAL);
                getView().handleTimerTypeChange(new ViewType(mViewType.getMonitorCenterState(), TIMER_TYPE.NORMAL, mViewType.getSafetyTimerMode()));
            }
            getView().updateTimeViews(displayTime);
        } else {
            Timber.tag(TAG).e("[handleTimeUpdate] update requested when timer isn't ready");
        }
    }

    @Override
    public void trackTimerStopButtonClicked() {
        mAnalytics.trackEvent(Events.just("Safety_Timer_Stopped_Button_Clicked"));
    }

    @Override
    public void trackTimerStartButtonClicked() {
        mAnalytics.trackEvent(Events.just("Safety_Timer_Start_Button_Clicked"));
    }

    @Override
    void trackSignOffInfoClicked() {
        mAnalytics.trackEvent(Events.just("Sign_Off_Info_Clicked"));
    }

    @Override
    void trackManualLocationClicked() {
        mAnalytics.trackEvent(Events.just("Manual_Location_Info_Clicked"));
    }

    @Override
    public boolean isSafetyTimerEqualRemainingTimeUntilSignOffBivy(long safetyTime, long signOffExpireTime) {

        // Same rule as isSafetyTimerEqualRemainingTimeUntilSignOff but with caller-supplied
        // values: (1500, 1000) gives true, while (1500, 0) and (1500, 2000) give false.
        return (signOffExpireTime > 0 && signOffExpireTime <= safetyTime) ? true : false;
    }

    /**
     * Snapshot of what the view should draw. It is Serializable, so it can be written with Java
     * serialization. Its fields are package-private, and the presenter writes mSafetyTimerMode
     * directly.
     */
    public static class  ViewType implements Serializable {
        MONITOR_CENTER_STATE mMonitorCenterState;
        TIMER_TYPE           mTimerType;
        /**
         * The public two-argument constructor leaves the mode UNKNOWN; only the private
         * three-argument one sets it.
         */
        SafetyTimerMode mSafetyTimerMode = SafetyTimerMode.UNKNOWN;

        public ViewType(MONITOR_CENTER_STATE monitorCenterState, TIMER_TYPE timerType) {
            this.mMonitorCenterState = monitorCenterState;
            this.mTimerType = timerType;
        }

        private ViewType(MONITOR_CENTER_STATE monitorCenterState, TIMER_TYPE timerType, SafetyTimerMode safetyTimerMode) {
            this(monitorCenterState, timerType);
            mSafetyTimerMode = safetyTimerMode;
        }

        private ViewType() {
            this(MONITOR_CENTER_STATE.DISABLED, TIMER_TYPE.NORMAL);
        }

        public MONITOR_CENTER_STATE getMonitorCenterState() {
            return mMonitorCenterState;
        }

        public void setMonitorCenterState(MONITOR_CENTER_STATE monitorCenterState) {
            this.mMonitorCenterState = monitorCenterState;
        }

        public TIMER_TYPE getTimerType() {
            return mTimerType;
        }

        public SafetyTimerMode getSafetyTimerMode() {
            return mSafetyTimerMode;
        }

        public void setTimerType(TIMER_TYPE timerType) {
            this.mTimerType = timerType;
        }

        @Override
        public boolean equals(Object obj) {
            boolean areEqual = false;
            if (obj instanceof ViewType) {
                ViewType viewType = (ViewType) obj;
                // All three fields are enums, so they are compared by identity; two snapshots that
                // differ only in mode are not equal.
                areEqual = this.mMonitorCenterState == viewType.mMonitorCenterState &&
                        this.mTimerType == viewType.mTimerType &&
                        this.mSafetyTimerMode == viewType.mSafetyTimerMode;
            }
            return areEqual;
        }

        @Override
        public int hashCode() {
            // The hash uses only the state and timer type. This stays consistent with equals,
            // because equal snapshots always share those two fields.
            return Objects.hash(mMonitorCenterState, mTimerType);
        }
    }

    /**
     * NORMAL before a deadline and OVERDUE after it (both set by handleTimeUpdate), STOPPED after
     * a manual stop. An OFF monitor state resets the type to NORMAL.
     */
    public enum TIMER_TYPE {
        NORMAL,
        OVERDUE,
        STOPPED
    }
}
