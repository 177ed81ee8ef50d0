package com.application.aware.safetylink.data.rest.resetpass.enter_new_password;

import com.application.aware.safetylink.data.rest.base.BaseResponse;
import com.application.aware.safetylink.data.rest.base.ErrorPayload;

/**
 * Reply of "user.password.update"; only the error text matters.
 */
public class UpdatePasswordResponse extends BaseResponse<ErrorPayload> {
}
