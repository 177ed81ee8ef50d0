package com.application.aware.safetylink.data.models;

/**
 * The "options" part of a configuration: switches the server sets for the user.
 */
public class Options {

    /** editEscalations value: the escalation pages follow every login. */
    public static final String EDIT_ESCALATIONS_ALWAYS = "ALWAYS";
    /** editEscalations value: escalation contacts cannot be edited. */
    public static final String EDIT_ESCALATIONS_OFF = "OFF";
    /** Bundle key of the editShiftTime switch. */
    public static final String EDIT_SHIFT_TIME = "editShiftTime";

    private boolean show10Codes;
    /** ALWAYS, OFF, or any other value to follow the login's escalationsRequired flag. */
    private String editEscalations = "";
    private boolean showTermsOfUse;
    private boolean editShiftTime;
    private boolean slCompanion;
    private boolean disableSafetyTimer;
    private boolean checkin;
    private boolean quitAfterSignOff;

    public boolean getShow10Codes() {
        return show10Codes;
    }

    public String getEditEscalations() {
        return editEscalations;
    }

    public boolean getShowTermsOfUse() {
        return showTermsOfUse;
    }

    public boolean getEditShiftTime() {
        return editShiftTime;
    }

    public boolean getSlCompanion() {
        return slCompanion;
    }

    public boolean getDisableSafetyTimer() {
        return disableSafetyTimer;
    }

    public boolean getCheckin() {
        return checkin;
    }

    public boolean getQuitAfterSignOff() {
        return quitAfterSignOff;
    }
}
