package com.application.aware.safetylink.screens.main;

import com.application.aware.safetylink.analytics.Analytics;
import com.application.aware.safetylink.analytics.Events;
import com.application.aware.safetylink.screens.main.tabs.TabBottomType;
import com.application.aware.safetylink.screens.main.timer.SafetyTimer;

import javax.inject.Inject;

/**
 * Presenter of the comment panel. Comments are kept in CommentRepository under the mode (the
 * TabBottomType name) of the tab they were written for.
 */
public class CommentPresenter {

    private final CommentRepository mCommentRepository;
    private final SafetyTimer mSafetyTimer;
    private final Analytics mAnalytics;
    private CommentView mView;
    private String mMode = TabBottomType.ON.name();

    @Inject
    public CommentPresenter(CommentRepository commentRepository, SafetyTimer safetyTimer, Analytics analytics) {
        mCommentRepository = commentRepository;
        mSafetyTimer = safetyTimer;
        mAnalytics = analytics;
    }

    /**
     * Shows the comment of the mode last refreshed (ON at first) at once.
     */
    public void bind(CommentView view) {
        mView = view;
        refreshComment(mMode);
    }

    public void unbind() {
        mView = null;
    }

    public void addCommentChangesListener(CommentRepository.CommentChangesListener listener) {
        mCommentRepository.addCommentChangesListener(listener);
    }

    public void removeCommentChangesListener(CommentRepository.CommentChangesListener listener) {
        mCommentRepository.removeCommentChangesListener(listener);
    }

    /**
     * The user leaves the main screen for another one, so the till-emergency countdown stops.
     */
    public void onMainScreenLeft() {
        mSafetyTimer.stopTillEmergencyTimer();
    }

    public void trackAddCommentButton() {
        mAnalytics.trackEvent(Events.buttonClicked("Add_Comment_Button_Clicked"));
    }

    public void trackAddAttachmentButton() {
        mAnalytics.trackEvent(Events.buttonClicked("Add_Attachment_Button_Clicked"));
    }

    /**
     * Stores the comment picked for the mode; the repository tells its listeners.
     */
    public void onCommentUpdated(String mode, String comment) {
        mCommentRepository.setComment(mode, comment);
    }

    /**
     * Makes mode the current one and shows its comment while bound.
     */
    public void refreshComment(String mode) {
        mMode = mode;
        if (mView != null) {
            mView.updateComment(mCommentRepository.getComment(mode));
        }
    }
}
