package com.application.aware.safetylink.data.rest.userprofile;

import com.application.aware.safetylink.data.rest.base.BasePayload;

/**
 * Payload of "user.profile.get": empty, the session names the user.
 */
public class UserProfileGetPayload implements BasePayload {
}
