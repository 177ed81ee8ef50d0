/*
 * Bundles one custom account attribute into an immutable value for a profile update: its code and
 * value, plus a flag with an accompanying setting string.
 */
package com.application.aware.safetylink.data.rest.userprofile;

/**
 * A custom account attribute sent with a profile update.
 */
public class Attributes {

    private final String attrValue;
    private final String attrCode;
    private final boolean hasACSetting;
    private final String acSetting;

    public Attributes(String attrValue, String attrCode, boolean hasACSetting, String acSetting) {
        this.attrValue = attrValue;
        this.attrCode = attrCode;
        this.hasACSetting = hasACSetting;
        this.acSetting = acSetting;
    }
}
