package com.application.aware.safetylink.data.rest.userprofile;

import com.application.aware.safetylink.data.rest.base.BaseResponse;
import com.application.aware.safetylink.data.rest.base.ErrorPayload;

/**
 * Reply of "user.profile.update"; only the error text matters.
 */
public class UserProfileUpdateResponse extends BaseResponse<ErrorPayload> {
}
