/*
 * Screen callbacks the sign presenter drives: loading state, snackbar and dialog messages,
 * completion with the last known coordinates (null when unknown), a Bivy comment-length error, and
 * handing encoded Bivy packets to the screen to send.
 */
package com.application.aware.safetylink.screens.main.sign;

import com.application.aware.safetylink.bivy.app.BivyService;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.screens.base.BaseView;

public interface SignView extends BaseView {

    void closeSignScreen();

    void showDialogWithResult(CalAMP_Constants.ALONE_ACTION_TYPE cmdType, String message);

    void showSnackBarNotification(String errorMessage);

    void showInputError(String inputFieldKey, String errorMessage);

    void showLoading();

    void cancelLoading();

    void onSignCompleted(Double latitude, Double longitude);

    void showBivyCommentLengthExceedError();

    void sendToBivy(byte[] signData, BivyService.BIVY_ACTION mode);
}
