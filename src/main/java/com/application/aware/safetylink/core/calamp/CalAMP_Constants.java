package com.application.aware.safetylink.core.calamp;

/**
 * Codes shared by the monitoring-center link: user actions, inbound message types, event codes,
 * parameter ids and change-info types. Every numeric value here is a wire value (see
 * CalAMP_EventBasic for the outbound layout and CommunicationsThread for the inbound one), so
 * values must stay unique within each enum.
 */
public final class CalAMP_Constants {

    private CalAMP_Constants() {
    }

    /**
     * What the user (or the link) asks the monitoring center for. A MONITOR_STATE reply names the
     * action it answers through its event code (EVENT_CODE_TYPE.getAloneActionType).
     */
    public enum ALONE_ACTION_TYPE {
        NULL(""),
        MONITORING_ON("Sign on"),
        MONITORING_OFF("Sign off"),
        ASSIST("Assist"),
        ASSIST_CANCEL("Cancel assist"),
        HAZARD("Hazard"),
        HAZARD_CANCEL("Cancel hazard"),
        EMERGENCY("Emergency"),
        EMERGENCY_CANCEL("Cancel emergency"),
        SAFETY_ENABLE_DISABLE("Safety timer"),
        /** Change pushed by the center without a request. */
        MONITOR_CHANGE("Monitor change"),
        /** State poll; the link sends one on every (re)connect. */
        REQUEST_STATE("State request");

        /** Plain-text name of the action, for titles. */
        public final String label;

        ALONE_ACTION_TYPE(String label) {
            this.label = label;
        }

        /**
         * The event code an event report carries for this action. NULL (and any action without a
         * code) gives EVENT_CODE_TYPE.UNKNOWN.
         */
        public static EVENT_CODE_TYPE getEventCodeType(ALONE_ACTION_TYPE action) {
            for (EVENT_CODE_TYPE code : EVENT_CODE_TYPE.values()) {
                if (code.actionType == action) {
                    return code;
                }
            }
            return EVENT_CODE_TYPE.UNKNOWN;
        }
    }

    /**
     * Kind of an inbound (center to device) message: the first byte of the decoded payload.
     * MONITOR_STATE is 0xFF because MonitorCenterState accepts any length of 19 bytes or more only
     * when that byte is 0xFF.
     */
    public enum ALONE_MESSAGE_TYPE {
        MONITOR_STATE(0xFF),
        CONFIGURATION_INFO(0x01),
        TEXT_MESSAGE(0x02),
        UNKNOWN(-1);

        public final int value;

        ALONE_MESSAGE_TYPE(int value) {
            this.value = value;
        }

        public static ALONE_MESSAGE_TYPE getEnum(int value) {
            for (ALONE_MESSAGE_TYPE type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * 16-bit event codes, outbound in event reports and inbound in MONITOR_STATE bytes 2..3.
     * POSITION_UPDATE answers no user action, so its replies confirm nothing.
     */
    public enum EVENT_CODE_TYPE {
        UNKNOWN(0, ALONE_ACTION_TYPE.NULL),
        ASSIST(306, ALONE_ACTION_TYPE.ASSIST),
        ASSIST_CANCEL(307, ALONE_ACTION_TYPE.ASSIST_CANCEL),
        POSITION_UPDATE(310, ALONE_ACTION_TYPE.NULL),
        MONITORING_ON(312, ALONE_ACTION_TYPE.MONITORING_ON),
        MONITORING_OFF(313, ALONE_ACTION_TYPE.MONITORING_OFF),
        EMERGENCY(407, ALONE_ACTION_TYPE.EMERGENCY),
        EMERGENCY_CANCEL(408, ALONE_ACTION_TYPE.EMERGENCY_CANCEL),
        HAZARD(410, ALONE_ACTION_TYPE.HAZARD),
        HAZARD_CANCEL(411, ALONE_ACTION_TYPE.HAZARD_CANCEL),
        SAFETY_TIMER_CONTROL(500, ALONE_ACTION_TYPE.SAFETY_ENABLE_DISABLE),
        MONITOR_CHANGE(600, ALONE_ACTION_TYPE.MONITOR_CHANGE),
        REQUEST_STATE(601, ALONE_ACTION_TYPE.REQUEST_STATE);

        public final int value;
        private final ALONE_ACTION_TYPE actionType;

        EVENT_CODE_TYPE(int value, ALONE_ACTION_TYPE actionType) {
            this.value = value;
            this.actionType = actionType;
        }

        /**
         * An unknown code gives UNKNOWN.
         */
        public static EVENT_CODE_TYPE getEnum(int value) {
            for (EVENT_CODE_TYPE code : values()) {
                if (code.value == value) {
                    return code;
                }
            }
            return UNKNOWN;
        }

        public static ALONE_ACTION_TYPE getAloneActionType(EVENT_CODE_TYPE code) {
            return code == null ? ALONE_ACTION_TYPE.NULL : code.actionType;
        }
    }

    /**
     * Ids of the parameters an event report carries. The first three are sent as UTF-8 text, the
     * others as 32-bit signed big-endian integers (see ParameterPair).
     */
    public enum DATA_TYPES {
        MANUAL_LOCATION(1),
        MONITOR_NOTE(2),
        HAZARD_COMMENTS(3),
        /** Minutes. */
        HAZARD_TIMER_DURATION(4),
        /** Epoch seconds. */
        STOP_MONITORING_TIME(5),
        /** Seconds east of UTC, daylight saving included. */
        TZ_OFFSET_SECONDS(6);

        public final int value;

        DATA_TYPES(int value) {
            this.value = value;
        }
    }

    /**
     * What a generic change info changes; the value is its first body byte.
     */
    public enum GENERIC_CHANGE_INFO_TYPE {
        /** Value: one byte, 1 = enable the safety timer, 0 = disable it. */
        SAFETY_TIMER_CONTROL(1);

        public final int value;

        GENERIC_CHANGE_INFO_TYPE(int value) {
            this.value = value;
        }
    }
}
