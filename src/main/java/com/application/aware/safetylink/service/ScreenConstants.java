package com.application.aware.safetylink.service;

import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;

/**
 * Names of the modes that screens put into their titles and prompts.
 */
public class ScreenConstants {

    public enum Codes {
        SAFETY_TIMER(MONITOR_CENTER_STATE.SAFETY_TIMER),
        HAZARD(MONITOR_CENTER_STATE.HAZARD),
        ASSIST(MONITOR_CENTER_STATE.ASSIST);

        private final MONITOR_CENTER_STATE state;

        Codes(MONITOR_CENTER_STATE state) {
            this.state = state;
        }

        /**
         * The 10-code when tenCodes is true, else the plain name.
         */
        public String toString(boolean tenCodes) {
            return state.toString(tenCodes);
        }
    }
}
