package com.application.aware.safetylink.data.rest.resetpass;

import com.application.aware.safetylink.data.rest.base.BasePayload;

/**
 * Payload of "user.password.reset": the account whose password is forgotten.
 */
public class ResetPasswordPayload implements BasePayload {

    private final String email;

    public ResetPasswordPayload(String email) {
        this.email = email;
    }
}
