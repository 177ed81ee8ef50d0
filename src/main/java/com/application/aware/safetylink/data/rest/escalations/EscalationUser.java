package com.application.aware.safetylink.data.rest.escalations;

/**
 * A user of the account that a picklist contact can be set to.
 */
public class EscalationUser {

    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
