/*
 * Types the logout reply. Its payload stands alone and does not extend ErrorPayload; it reads only
 * the error text, which it holds in its own field.
 */
package com.application.aware.safetylink.data.rest.logout;

import com.application.aware.safetylink.data.rest.base.BaseResponse;

/**
 * Reply of "user.logout".
 */
public class LogoutResponse extends BaseResponse<LogoutResponse.Payload> {

    public static class Payload {

        private String error;

        public String getErrorMessage() {
            return error;
        }
    }
}
