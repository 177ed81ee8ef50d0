package com.application.aware.safetylink.screens.preferences;

import com.application.aware.safetylink.screens.base.BaseView;

/**
 * View contract of the settings screen, also taken by the main screen: logout, the sign-off
 * progress and retry prompt, and the progress shown while logs are archived.
 */
public interface PreferencesView extends BaseView {
    void showArchivingLoading();

    void cancelArchivingLoading();

    void showSignLoading();

    void cancelSignLoading();

    /**
     * May be called from any thread.
     */
    void showSnackBar(String message);

    /**
     * Asks whether a failed sign-off should be sent again; the answer goes back to the presenter.
     */
    void promptUserForRetry(String messageToEcho);

    /**
     * Runs once the server has logged the user out: clears the session state and opens the login
     * screen.
     */
    void finishLogout();

    void makeLogout();
}
