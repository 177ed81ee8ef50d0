/*
 * Callback contract receiving a single integer battery level.
 */
package com.application.aware.safetylink.bivy.app.callbacks;

public interface BivyAppBatteryLevelCallback {

    void batteryLevel(int batteryLevel);
}
