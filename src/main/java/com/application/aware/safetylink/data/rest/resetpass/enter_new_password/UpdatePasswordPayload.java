package com.application.aware.safetylink.data.rest.resetpass.enter_new_password;

import com.application.aware.safetylink.data.rest.base.BasePayload;

/**
 * Payload of "user.password.update": the new password with the code the reset sent.
 */
public class UpdatePasswordPayload implements BasePayload {

    private final String email;
    private final String code;
    private final String password;

    public UpdatePasswordPayload(String email, String code, String password) {
        this.email = email;
        this.code = code;
        this.password = password;
    }
}
