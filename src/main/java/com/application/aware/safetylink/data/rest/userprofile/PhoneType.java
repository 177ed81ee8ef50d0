package com.application.aware.safetylink.data.rest.userprofile;

/**
 * Kind of the user's phone number, sent with the profile.
 */
public enum PhoneType {
    MOBILE;

    /**
     * The app only knows mobile numbers; no number has no type.
     */
    public static PhoneType getDefaultPhoneType(String phone) {
        return phone == null || phone.isEmpty() ? null : MOBILE;
    }
}
