package com.application.aware.safetylink.screens.main;

/**
 * View contract of the comment panel on the main screen.
 */
public interface CommentView {
    /**
     * Shows the comment stored for the focused tab.
     */
    void updateComment(String comment);
}
