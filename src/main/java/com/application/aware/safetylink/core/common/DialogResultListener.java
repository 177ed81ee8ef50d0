package com.application.aware.safetylink.core.common;

import android.content.Context;

import com.application.aware.safetylink.core.calamp.CalAMP_Constants;

/**
 * Receives the button pressed in a Dialog_YesNoOK.
 */
public interface DialogResultListener {
    /**
     * @param answer     Dialog_YesNoOK.YES_CLICKED, NO_CLICKED or OK_CLICKED
     * @param token      the token given to adviseUser, telling which question was answered
     * @param context    the context the dialog was shown in
     * @param actionType the action given to adviseUser, may be null
     */
    void onDialogResult(int answer, int token, Context context, CalAMP_Constants.ALONE_ACTION_TYPE actionType);
}
