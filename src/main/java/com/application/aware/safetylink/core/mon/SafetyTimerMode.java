package com.application.aware.safetylink.core.mon;

/**
 * Safety-timer mode the monitoring center reports in 21- and 22-byte MONITOR_STATE messages
 * (bytes 19..20). The names of DISABLED and ENABLED are the words the Bivy safety-timer state
 * store uses, since MonitorCenterState saves toString() there.
 */
public enum SafetyTimerMode {
    /** No mode reported. */
    UNKNOWN(-1),
    DISABLED(0),
    /** Fixed check-in interval. */
    ENABLED(1),
    /** The timer follows the worker's motion. */
    MOTION(2);

    public final int value;

    SafetyTimerMode(int value) {
        this.value = value;
    }

    public static SafetyTimerMode getEnum(int value) {
        for (SafetyTimerMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return UNKNOWN;
    }
}
