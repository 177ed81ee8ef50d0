package com.application.aware.safetylink.data.models;

/**
 * One escalation contact. Free-form contacts are typed by the user (phone as
 * "countryCode-number"); a picklist contact is filled from the chosen user; asset and locked
 * contacts are set by the server and not edited.
 */
public class EscalationContact {

    private String name;
    private String phone;
    private boolean picklist;
    private boolean asset;
    private boolean locked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isPicklist() {
        return picklist;
    }

    public boolean isAsset() {
        return asset;
    }

    public boolean isLocked() {
        return locked;
    }
}
