package com.application.aware.safetylink.data.rest.userprofile;

import com.application.aware.safetylink.data.rest.base.BasePayload;

/**
 * Payload of "user.profile.update": the new profile and, optionally, a custom attribute.
 */
public class UserProfileUpdatePayload implements BasePayload {

    private final UserProfile profile;
    private final Attributes attributes;

    public UserProfileUpdatePayload(UserProfile profile, Attributes attributes) {
        this.profile = profile;
        this.attributes = attributes;
    }
}
