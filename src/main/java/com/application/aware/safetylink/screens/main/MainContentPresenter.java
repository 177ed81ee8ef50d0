/*
 * Abstract presenter contract for the main content screen. It binds to a MainContentView through
 * the base service-communication presenter and also receives safety timer UI updates. It groups
 * timer control (starting, stopping, durations, elapsed safety and hazard times), analytics
 * tracking, dialog results and check-in. It also has paired add and remove methods for timer, user
 * data, click and overdue-status listeners. Every method is package-private and abstract, so only
 * classes in this package can implement or call them.
 */
package com.application.aware.safetylink.screens.main;

import android.content.Context;
import android.view.View;

import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.screens.base.BaseServiceCommunicationPresenter;
import com.application.aware.safetylink.screens.main.sign.SignInfo;
import com.application.aware.safetylink.screens.main.sign.overdue.SignOffOverdueStatusObserver;
import com.application.aware.safetylink.screens.main.timer.SafetyTimer;

public abstract class MainContentPresenter extends BaseServiceCommunicationPresenter<MainContentView> implements SafetyTimer.SafetyTimerUIUpdatesListener {

    public MainContentPresenter(Context context) {
        super(context);
    }

    abstract boolean is10CodesAvailable();

    abstract String getComment();

    abstract void onHazardDurationUpdate(String hazardDuration);

    abstract void onMainScreenLeft();

    abstract void trackTimerStartButtonClicked();

    abstract void trackTimerStopButtonClicked();

    abstract void trackManualLocationClicked();

    abstract void trackSignOffInfoClicked();

    abstract void startSafetyTimer();

    abstract void setStartSafetyTimeMillisToCurrentTime();

    abstract void stopSafetyTimer();

    /**
     * Receives the dispatcher state together with the check-in click, so handling can depend on
     * the monitoring center's state.
     */
    abstract void onButtonCheckInClicked(MONITOR_CENTER_STATE dispatcherState);

    abstract void setSafetyTimerDurationSeconds(int safetyTimerDurationSeconds);

    abstract void safetyTimerClicked(View view);

    abstract boolean disableTimerAllowed();

    /**
     * The safety and hazard times are given in milliseconds, while the duration getters below
     * return seconds or user-chosen values.
     */
    abstract long getSafetyTimeMs();

    abstract long getHazardTimeMs();

    abstract int getHazardTimerDurationFromUser();

    abstract void playPauseButtonClick(boolean isPlaying);

    /**
     * The ViewType comes from BaseMainContentPresenterImpl, and the same type is taken by the
     * view's enabled-state and timer-type methods.
     */
    abstract BaseMainContentPresenterImpl.ViewType getViewTypeForDisabled();

    abstract int getSafetyTimerDurationSeconds();

    /**
     * Takes the safety time and the requested sign-off time as arguments, while the overload below
     * takes none.
     */
    abstract boolean isSafetyTimerEqualRemainingTimeUntilSignOffBivy(long safetyTimeMs, long requestedSignOffTime);

    abstract boolean isSafetyTimerEqualRemainingTimeUntilSignOff();

    abstract int getHazardTimerDurationSeconds();

    /**
     * Forwards a dialog's answer and token to the presenter.
     */
    abstract void onDialogResult(int answer, int token, Context context);

    /**
     * Each listener kind has an add and a remove method; a caller that adds a listener has the
     * matching remove method for the same type.
     */
    abstract void addUIUpdatesListener(SafetyTimer.UIUpdatesListener uiUpdatesListener);

    abstract void removeUIUpdatesListener(SafetyTimer.UIUpdatesListener uiUpdatesListener);

    abstract void addSafetyTimerUIUpdatesListener(SafetyTimer.SafetyTimerUIUpdatesListener uiUpdatesListener);

    abstract void removeSafetyTimerUIUpdatesListener(SafetyTimer.SafetyTimerUIUpdatesListener uiUpdatesListener);

    abstract void addHazardTimerUIUpdatesListener(SafetyTimer.HazardTimerUIUpdatesListener uiUpdatesListener);

    abstract void removeHazardTimerUIUpdatesListener(SafetyTimer.HazardTimerUIUpdatesListener uiUpdatesListener);

    abstract void addUserDataUpdatesListener(SignInfo.UIUpdatesListener userDataUpdatesListener);

    abstract void removeUserDataUpdatesListener(SignInfo.UIUpdatesListener userDataUpdatesListener);

    abstract void addSafetyTimeClickListener(SafetyTimer.OnSafetyTimeClickListener onSafetyTimeClickListener);

    abstract void removeSafetyTimeClickListener(SafetyTimer.OnSafetyTimeClickListener onSafetyTimeClickListener);

    abstract void addSignOffOverdueStatusObserver(SignOffOverdueStatusObserver observer);

    abstract void removeSignOffOverdueStatusObserver(SignOffOverdueStatusObserver observer);

    abstract void toggleProgress(boolean showProgress);
}
