package com.application.aware.safetylink.screens.main.sign;

import android.content.Context;
import android.os.Bundle;

import com.application.aware.safetylink.screens.base.BaseServiceCommunicationPresenter;

/**
 * Presenter contract of the sign-on and sign-off screens. The sign-off time being edited is held
 * by the base class (getSignOffTimeMs / setSignOffTimeMs).
 */
public abstract class SignPresenter extends BaseServiceCommunicationPresenter<SignView> {

    public SignPresenter(Context context) {
        super(context);
    }

    /**
     * Loads the screen's starting values. A null flag means changing the sign-off time of the
     * current shift, true a new sign-on, false only the manual location. The bundle carries
     * UserOptions.MANUAL_LOCATION and, for null and true, UserOptions.SIGN_OFF_TIME and
     * Options.EDIT_SHIFT_TIME.
     */
    public abstract Bundle init(Boolean flag);

    /**
     * Sends MONITORING_ON. data holds UserOptions.SIGN_OFF_TIME (ms) and UserOptions.COMMENTS.
     */
    public abstract void signOn(Bundle data, Context context);

    /**
     * Sends MONITORING_OFF. data holds UserOptions.COMMENTS.
     */
    public abstract void signOff(Bundle data, Context context);

    /**
     * The screen's view is gone: results of the pending send are no longer wanted.
     */
    public abstract void onDestroyView();

    /**
     * Stops waiting for the pending send; its later results are ignored.
     */
    public abstract void cancelSendMessage();

    /**
     * True for a sign-off time from now to 24 hours ahead.
     */
    public abstract boolean isValidTime(long value);

    public abstract boolean isNeedToQuitAfterSignOff();

    public abstract boolean is10CodesAvailable();

    public abstract void trackScreen(boolean fromMainContent);

    public abstract void trackCloseButton();
}
