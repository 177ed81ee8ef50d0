package com.application.aware.safetylink.data.rest.resetpass;

import com.application.aware.safetylink.data.rest.base.BaseResponse;
import com.application.aware.safetylink.data.rest.base.ErrorPayload;

/**
 * Reply of "user.password.reset"; only the error text matters.
 */
public class ResetPasswordResponse extends BaseResponse<ErrorPayload> {
}
