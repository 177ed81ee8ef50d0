package com.application.aware.safetylink.screens.main.tabs.assist;

import android.content.Context;

import com.application.aware.safetylink.screens.base.BaseServiceCommunicationPresenter;
import com.application.aware.safetylink.screens.main.timer.SafetyTimer;

/**
 * Contract for the assist tab's presenter. The time-in-assist display and the sign-on status come
 * from the shared SafetyTimer, whose listeners the tab registers through this presenter.
 */
public abstract class TabAssistPresenter extends BaseServiceCommunicationPresenter<TabAssistView> {

    public TabAssistPresenter(Context context) {
        super(context);
    }

    public abstract boolean is10CodesAvailable();

    public abstract String getComment();

    public abstract void setComment(String value);

    /**
     * Drops every pending internet send, so no later result reaches the view.
     */
    public abstract void cancelSendMessage();

    public abstract void onButtonStartAssistClicked(String comments);

    /**
     * isLocationRequired asks for a location (GPS fix or manual location) before the cancel is sent.
     */
    public abstract void onButtonCancelClicked(String comments, boolean isLocationRequired);

    public abstract void cancelAssistMode();

    public abstract void startAssistMode();

    /**
     * Tracks the cancel prompt: false while its answer is handled, true once it is closed.
     */
    public abstract void assistCanceledDialog(boolean isCanceled);

    public abstract void addAssistTimerUIUpdatesListener(SafetyTimer.AssistTimerUIUpdatesListener listener);

    public abstract void removeAssistTimerUIUpdatesListener(SafetyTimer.AssistTimerUIUpdatesListener listener);

    public abstract void addSignOnStatusListener(SafetyTimer.MonitorStatusListener listener);

    public abstract void removeSignOnStatusListener(SafetyTimer.MonitorStatusListener listener);

    /**
     * Shows the started or cancelled look for the monitor state the service currently holds.
     */
    public abstract void configureUI();
}
