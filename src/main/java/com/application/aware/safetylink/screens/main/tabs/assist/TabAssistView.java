/*
 * Declares the UI operations the assist presenter drives: Bivy payload delivery and its dialogs,
 * switching between assist layouts, result dialogs, snack bars, progress, comment clearing, and
 * callbacks after a confirmed send.
 */
package com.application.aware.safetylink.screens.main.tabs.assist;

import com.application.aware.safetylink.bivy.app.BivyService;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.screens.base.BaseView;

public interface TabAssistView extends BaseView {

    void sendToBivy(byte[] data, BivyService.BIVY_ACTION action);

    void dismissBivyDialog(BivyService.BIVY_ACTION action);

    void changeUIForAssistCancelled();

    void changeUIForAssistStarted();

    void showDialogWithResult(CalAMP_Constants.ALONE_ACTION_TYPE actionType, String additionalInfo);

    void onSendClicked();

    void onCheckInClicked();

    void clearComments();

    void showSnackBar(String message);

    void toggleProgress(boolean isShown);

    /**
     * Called by the presenter when a Bivy-bound comment exceeds 30 characters.
     */
    void showBivyCommentLengthExceedError();

    void showBivyDialog(String title, String msg, BivyService.BIVY_ACTION action);
}
