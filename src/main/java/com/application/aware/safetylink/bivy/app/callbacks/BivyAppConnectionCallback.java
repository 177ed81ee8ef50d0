/*
 * Callback contract with separate methods for connecting and disconnecting.
 */
package com.application.aware.safetylink.bivy.app.callbacks;

public interface BivyAppConnectionCallback {
    void onConnected();
    void onDisConnected();
}
