package com.application.aware.safetylink.screens.base;

/**
 * Something that can ask the user for runtime permissions. The outcome is reported back to the
 * implementer itself, not to the caller.
 */
public interface PermissionsRequester {
    void requestPermissions(String... permissions);
}
