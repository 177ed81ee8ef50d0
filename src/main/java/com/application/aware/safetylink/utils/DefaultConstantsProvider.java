/*
 * Supplies fixed answers to ConstantsProvider: the platform name, a default server address, and
 * true for every feature switch. It keeps no state, so each call returns the same value.
 */
package com.application.aware.safetylink.utils;

public class DefaultConstantsProvider implements ConstantsProvider {

    @Override
    public String getDeviceType() {
        return "Android";
    }

    @Override
    public String getServerDefault() {
        return "https://monitoring.example/";
    }

    @Override
    public boolean isCallSignEnabled() {
        return true;
    }

    @Override
    public boolean isChannelsEnabled() {
        return true;
    }

    @Override
    public boolean isPanicButtonEnabled() {
        return true;
    }

    @Override
    public boolean isMonitorStatusChangeShortSoundNotificationEnabled() {
        return true;
    }

    @Override
    public Boolean isEscalationPageRequired() {
        // Autoboxed to Boolean.TRUE, so this implementation never returns null even though the
        // Boolean return type allows it.
        return true;
    }
}
