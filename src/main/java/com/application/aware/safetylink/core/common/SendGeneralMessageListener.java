package com.application.aware.safetylink.core.common;

import android.content.Context;

import com.application.aware.safetylink.service.SafetyLinkService;

/**
 * Told by ActivitySendGeneralMessage, on the UI thread, how one general message went.
 */
public interface SendGeneralMessageListener {
    /**
     * @param answer the result (3 transmitted, 4 confirmed, 5 timed out) or the dialog answer
     * @param action the requested action (a CalAMP_Constants.ALONE_ACTION_TYPE)
     * @param type   the answer code, or the token of the dialog that was answered
     */
    void sendResult(SafetyLinkService service, Context context, int answer, Object action, int type);

    void showProgress(boolean show);

    /**
     * True when the user reads states as radio 10-codes.
     */
    boolean is10CodesAvailable();
}
