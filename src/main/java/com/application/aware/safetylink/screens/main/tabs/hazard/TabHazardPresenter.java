package com.application.aware.safetylink.screens.main.tabs.hazard;

import android.content.Context;

import com.application.aware.safetylink.screens.base.BaseServiceCommunicationPresenter;

import java.util.List;

/**
 * Contract for the hazard tab's presenter. The comment (under the HAZARD tab's name) and the
 * chosen duration are kept in the shared CommentRepository, so they outlive the tab's view.
 */
public abstract class TabHazardPresenter extends BaseServiceCommunicationPresenter<TabHazardView> {

    public TabHazardPresenter(Context context) {
        super(context);
    }

    /**
     * Drops every pending internet send, so no later result reaches the view.
     */
    public abstract void cancelSendMessage();

    public abstract boolean is10CodesAvailable();

    /**
     * item is the duration in minutes as text, e.g. "30".
     */
    public abstract void onHazardTimerDurationSelected(String item);

    public abstract String getComment();

    public abstract void setComment(String comment);

    /**
     * The labels offered in the duration spinner.
     */
    public abstract List<String> getHazardTimeItems();

    public abstract void startHazard(int minutes);

    public abstract void cancelHazard(String notes);

    /**
     * Shows the started or cancelled look for the monitor state the service currently holds.
     */
    public abstract void configureUI();

    /**
     * Tracks the cancel prompt: false while its answer is handled, true once it is closed.
     */
    abstract void hazardCanceledDialog(boolean canceledFlag);
}
