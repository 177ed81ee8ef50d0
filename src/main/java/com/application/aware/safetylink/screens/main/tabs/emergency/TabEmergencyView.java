/*
 * Screen contract that the emergency presenter drives: switching between started and cancelled
 * layouts, showing progress, warnings, results and dialogs, placing the emergency call, and
 * sending Bivy payloads that the presenter builds.
 */
package com.application.aware.safetylink.screens.main.tabs.emergency;

import com.application.aware.safetylink.bivy.app.BivyService;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.screens.base.BaseView;

public interface TabEmergencyView extends BaseView {

    void changeUIForEmergencyStarted();

    void changeUIForEmergencyCancelled();

    void callEmergency(String phoneNumber);

    void onSendClicked();

    void clearComments();

    void showDialogWithResult(CalAMP_Constants.ALONE_ACTION_TYPE actionType, String description);

    void showSnackBar(String message);

    void showManualLocationWarning();

    void toggleProgress(boolean isVisible);

    /**
     * Receives the encoded start or cancel payload; the presenter does no Bivy transmission
     * itself.
     */
    void bivySend(byte[] data, BivyService.BIVY_ACTION action);

    void showBivyDialog(String title, String message, BivyService.BIVY_ACTION action);

    void dismissBivyDialog(BivyService.BIVY_ACTION action);

    void showBivyCommentLengthExceedError();
}
