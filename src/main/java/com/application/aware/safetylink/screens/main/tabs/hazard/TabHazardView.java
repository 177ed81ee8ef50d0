/*
 * Lists the screen operations the hazard presenter calls: status and error messages,
 * hazard-started versus cancelled layouts, the progress indicator, clearing the comment, and Bivy
 * dialogs.
 */
package com.application.aware.safetylink.screens.main.tabs.hazard;

import com.application.aware.safetylink.bivy.app.BivyService;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.screens.base.BaseView;

public interface TabHazardView extends BaseView {

    void showSnackBar(String message);

    void changeUIForHazardStarted();

    void changeUIForHazardCancelled();

    void clearComments();

    void toggleProgress(boolean visible);

    /**
     * Receives bytes already built by the presenter; minutes is 0 when the action is a cancel.
     */
    void sendToBivy(byte[] data, int minutes, BivyService.BIVY_ACTION action);

    void showDialogWithResult(CalAMP_Constants.ALONE_ACTION_TYPE actionType, String result);

    void showEmptyLocationError();

    void showEmptyCommentsError();

    void showBivyCommentLengthExceedError();

    void showBivyDialog(String title, String message, BivyService.BIVY_ACTION action);

    void showExtendSignOffMessage();

    void dismissBivyDialog(BivyService.BIVY_ACTION action);
}
