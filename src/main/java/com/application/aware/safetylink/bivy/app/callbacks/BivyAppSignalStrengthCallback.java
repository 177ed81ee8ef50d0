/*
 * Callback contract receiving one integer signal strength value.
 */
package com.application.aware.safetylink.bivy.app.callbacks;

public interface BivyAppSignalStrengthCallback {
    void signalStrength(int signalStr);
}
