package com.application.aware.safetylink.utils;

import com.application.aware.safetylink.screens.preferences.messages.MessagesActivity;

import javax.inject.Inject;

/**
 * Names the screens around the settings screen: the one Back and Up return to, and the messages
 * screen its row opens.
 */
public class PreferencesActivityParentProvider {

    /**
     * Resolved with Class.forName, so the settings screen does not depend on the main screen.
     */
    private static final String PARENT_ACTIVITY = "com.application.aware.safetylink.screens.main.MainActivity";

    @Inject
    public PreferencesActivityParentProvider() {
    }

    public String getParentActivityName() {
        return PARENT_ACTIVITY;
    }

    public Class<?> getMessagesActivity() {
        return MessagesActivity.class;
    }
}
