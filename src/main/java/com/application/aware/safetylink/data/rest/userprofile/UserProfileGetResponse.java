/*
 * Types the profile reply: its payload adds one UserProfile to the inherited error text.
 * getProfile returns it as read, or null when the reply carries none.
 */
package com.application.aware.safetylink.data.rest.userprofile;

import com.application.aware.safetylink.data.rest.base.BaseResponse;
import com.application.aware.safetylink.data.rest.base.ErrorPayload;

/**
 * Reply of "user.profile.get".
 */
public class UserProfileGetResponse extends BaseResponse<UserProfileGetResponse.Payload> {

    public static class Payload extends ErrorPayload {

        private UserProfile profile;

        public UserProfile getProfile() {
            return profile;
        }
    }
}
