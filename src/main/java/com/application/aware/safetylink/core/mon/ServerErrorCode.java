package com.application.aware.safetylink.core.mon;

/**
 * Error the monitoring center reports in MONITOR_STATE bytes 23..24.
 */
public enum ServerErrorCode {
    NO_ERROR(0),
    /** The center does not know this mobile id. */
    NOT_REGISTERED(1),
    /** The requested action is not allowed in the current state. */
    ACTION_REJECTED(2),
    /** Any code not listed here. */
    UNKNOWN(0xFFFF);

    public final int code;

    ServerErrorCode(int code) {
        this.code = code;
    }

    public static ServerErrorCode getEnum(int code) {
        for (ServerErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        return UNKNOWN;
    }
}
