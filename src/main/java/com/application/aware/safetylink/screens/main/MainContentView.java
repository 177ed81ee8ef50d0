/*
 * View contract driven by the main content presenter: sign-off time and date, manual location,
 * timer views and progress, validation errors, result dialogs, bivy dialogs and payloads, and
 * snack bar messages.
 */
package com.application.aware.safetylink.screens.main;

import com.application.aware.safetylink.bivy.app.BivyService;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.screens.base.BaseView;

public interface MainContentView extends BaseView {
    void fillSignOffTime(long time);

    void fillSignOffDate(long time);

    void fillManualLocation(String manualLocation);

    void updateTimeViews(long totalTime);

    void updateUISafetyTimerEnabledState(boolean enabled, BaseMainContentPresenterImpl.ViewType viewType);

    /**
     * The ViewType is shared with the presenter's getViewTypeForDisabled and the enabled-state
     * update above.
     */
    void handleTimerTypeChange(BaseMainContentPresenterImpl.ViewType viewType, boolean isSignedOn);

    /**
     * Overload without the signed-on flag.
     */
    void handleTimerTypeChange(BaseMainContentPresenterImpl.ViewType viewType);

    void openSignOffForm(boolean isNeedUpdateSignOff);

    void openBivySignOffForm();

    void showEmptyCommentsError();

    void showEmptyLocationError();

    void showDialogWithResult(CalAMP_Constants.ALONE_ACTION_TYPE alone_action_type, String resultText);

    void toggleProgress(boolean enable);

    /**
     * Matches the signature of Fragment.isAdded, so a fragment that implements this view satisfies
     * it without extra code.
     */
    boolean isAdded();

    void onCheckInClicked();

    /**
     * Takes a maximum plus a primary and a secondary progress value, the three values a
     * ProgressBar holds.
     */
    void setProgress(int timerMax, int progress, int secondaryProgress);

    void showBivyDialog(String title, String message, BivyService.BIVY_ACTION action);

    void sendToBivy(byte[] data, BivyService.BIVY_ACTION action);

    void showSnackBar(String message);

    void showExtendSignOffMessage();
}
