package com.application.aware.safetylink.core.calamp;

/**
 * 10-code texts of the monitoring states that MONITOR_CENTER_STATE shows when 10-codes are on.
 * HAZARD shares its code with HAZARD_TIMER, as OFF does with SIGN_OFF_TIMER.
 */
public final class MonitorStateConstants {
    /** In service. */
    public static final String ON_CODE = "10-8";
    /** Urgent: a timer has run out. */
    public static final String OVERDUE_CODE = "10-18";
    /** Assistance needed. */
    public static final String ASSIST_CODE = "10-78";
    public static final String HAZARD_CODE = "10-11";

    private MonitorStateConstants() {
    }
}
