package com.application.aware.safetylink.core;

import com.application.aware.safetylink.core.calamp.CalAMP_Constants;

/**
 * Told by the service when a screen starts a request towards the monitoring center, so that
 * other parts of the app can show it before the link answers.
 */
public interface LanneZaUIRequestsListener {
    enum RequestCause {
        /** The screen is sending the action now. */
        SENDING
    }

    void onUIRequest(CalAMP_Constants.ALONE_ACTION_TYPE action, RequestCause cause);
}
