package com.application.aware.safetylink.core.companion;

/**
 * Names the states an indicator icon on the main screen can show. IndicatorStatus holds one of them
 * per indicator and IndicatorsController picks the picture and animation for each.
 */
public final class IndicatorImageManager {

    public enum IndicatorState {
        /** Working: the "on" picture. */
        GOOD,
        /** Not working: the "off" picture. */
        BAD,
        /** Waiting for an answer or a fix: the "on" picture, pulsing. */
        ACTIVE,
        /** The user has to act (e.g. grant the location permission or turn GPS on). */
        REQUIRE_ACTION
    }

    private IndicatorImageManager() {
    }
}
