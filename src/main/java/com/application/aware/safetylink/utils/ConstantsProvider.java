/*
 * Implementations supply the device type and default server strings, and report which optional
 * features are switched on.
 */
package com.application.aware.safetylink.utils;

/**
 * Build-wide constants and feature flags.
 */
public interface ConstantsProvider {

    String getDeviceType();

    String getServerDefault();

    boolean isCallSignEnabled();

    boolean isChannelsEnabled();

    boolean isPanicButtonEnabled();

    boolean isMonitorStatusChangeShortSoundNotificationEnabled();

    /**
     * Boxed, unlike the other flags, so it may return null.
     */
    Boolean isEscalationPageRequired();
}
