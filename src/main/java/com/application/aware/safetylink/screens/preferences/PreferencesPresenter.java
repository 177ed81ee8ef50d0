/*
 * Declares the preferences presenter operations, which are reading the stored login and platform,
 * signing off, logging out, cancelling a pending message and registering a Bivy, on top of a base
 * bound to the service.
 */
package com.application.aware.safetylink.screens.preferences;

import android.content.Context;

import com.application.aware.safetylink.screens.base.BaseServiceCommunicationPresenter;

public abstract class PreferencesPresenter extends BaseServiceCommunicationPresenter<PreferencesView> {

    abstract String getUserLogin();

    abstract String getPlatformName();

    abstract void onSignOffFailed();

    abstract void autoSignOff();

    public PreferencesPresenter(Context context) {
        super(context);
    }

    abstract void cancelSendMessage();

    public abstract void logout();

    public abstract void autoBivyRegister(String imei, String userLogin);
}
