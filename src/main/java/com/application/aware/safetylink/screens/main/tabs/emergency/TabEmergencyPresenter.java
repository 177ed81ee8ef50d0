package com.application.aware.safetylink.screens.main.tabs.emergency;

import android.content.Context;

import com.application.aware.safetylink.screens.base.BaseServiceCommunicationPresenter;
import com.application.aware.safetylink.screens.main.timer.SafetyTimer;

/**
 * Contract for the emergency tab's presenter. The time-till-emergency countdown and the
 * time-in-emergency display come from the shared SafetyTimer; start requests from other screens
 * come through the shared EmergencyModeCoordinator.
 */
public abstract class TabEmergencyPresenter extends BaseServiceCommunicationPresenter<TabEmergencyView> {

    public TabEmergencyPresenter(Context context) {
        super(context);
    }

    /**
     * Drops every pending internet send, so no later result reaches the view.
     */
    public abstract void cancelSendMessage();

    public abstract boolean is10CodesAvailable();

    public abstract void addEmergencyModeUIUpdatesListener(EmergencyModeCoordinator.EmergencyModeUIUpdatesListener listener);

    public abstract void removeEmergencyModeUIUpdatesListener(EmergencyModeCoordinator.EmergencyModeUIUpdatesListener listener);

    public abstract boolean shouldStartEmergencyImmediately();

    public abstract boolean shouldStartEmergency();

    public abstract void setShouldStartEmergency(boolean start);

    public abstract void setShouldStartEmergencyImmediately(boolean start);

    public abstract String getComment();

    public abstract void setComment(String comment);

    /**
     * comments may be null or empty: an emergency needs no comment.
     */
    public abstract void onButtonStartEmergencyClicked(String comments);

    /**
     * checkManualLocation warns (without blocking) when no location can go with the cancel.
     */
    public abstract void onButtonCancelClicked(String comments, boolean checkManualLocation);

    public abstract void addEmergencyTimerUIUpdatesListener(SafetyTimer.EmergencyTimerUIUpdatesListener listener);

    public abstract void removeEmergencyTimerUIUpdatesListener(SafetyTimer.EmergencyTimerUIUpdatesListener listener);

    public abstract void addEmergencyModeUpdatesListener(EmergencyModeCoordinator.EmergencyModeUpdatesListener listener);

    public abstract void removeEmergencyModeUpdatesListener(EmergencyModeCoordinator.EmergencyModeUpdatesListener listener);

    /**
     * Shows the started look while in emergency; otherwise starts the time-till-emergency
     * countdown and shows the cancelled look.
     */
    public abstract void configureUI();

    public abstract void stopTillEmergencyTimer();

    /**
     * Tracks the cancel prompt: false while its answer is handled, true once it is closed.
     */
    public abstract void emergencyCanceledDialog(boolean canceled);
}
