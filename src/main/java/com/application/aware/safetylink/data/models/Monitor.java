package com.application.aware.safetylink.data.models;

/**
 * The "monitor" part of a configuration: how the monitoring center watches the user. Warning
 * lists are comma-separated minutes before the timer runs out, e.g. "15,5".
 */
public class Monitor {

    private String emergencyPhoneNumber;
    private double defaultShiftHours;
    private String signOffWarn;
    private String checkInWarn;
    private String hazardWarn;

    public String getEmergencyPhoneNumber() {
        return emergencyPhoneNumber;
    }

    public double getDefaultShiftHours() {
        return defaultShiftHours;
    }

    public String getSignOffWarn() {
        return signOffWarn;
    }

    public String getCheckInWarn() {
        return checkInWarn;
    }

    public String getHazardWarn() {
        return hazardWarn;
    }
}
