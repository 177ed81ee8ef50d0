/*
 * View contract for the main activity screen, covering the sign-on flow, monitoring center state,
 * calls to the monitoring center, location, title, bivy payloads and logout.
 */
package com.application.aware.safetylink.screens.main;

import com.application.aware.safetylink.bivy.app.BivyService;
import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.screens.base.BaseView;

public interface MainView extends BaseView {
    /**
     * Unlike initAfterSignOn and initAfterSignOnFailed, init returns a boolean to its caller.
     */
    boolean init();
    void callToMonitoringCenter(String phoneNumber);
    void handleSignOn(boolean isSignOn);
    void sendToBivy(byte[] payload, BivyService.BIVY_ACTION action);
    void setLocationAddress(String location);
    void setTitle(String title);
    void initAfterSignOn();
    void initAfterSignOnFailed();
    void updateMONState(MONITOR_CENTER_STATE state);
    void setAccepted(boolean accepted, MONITOR_CENTER_STATE state);
    void onSignCompleted(String state);
    void configureTabsForSignedState();
    void promptUserForRetry(String type);
    void disableSignOn();
    void showSignLoading();
    void cancelSignLoading();
    void showSnackBar(String errorMessage);
    void logout();

    boolean actionsOnEmptyManualLocationNeeded();
    /**
     * Carries the state both as a string and as the dispatcher enum, plus whether the update was
     * triggered by a location click.
     */
    void updateMonitorStatus(String state,MONITOR_CENTER_STATE dispatcherState,boolean isLocationClicked);
}
