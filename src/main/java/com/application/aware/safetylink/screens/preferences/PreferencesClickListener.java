/*
 * Callbacks the settings adapter uses to hand row actions to its host: navigation, Bivy
 * registration, logout and sending logs.
 */
package com.application.aware.safetylink.screens.preferences;

import androidx.fragment.app.Fragment;

public interface PreferencesClickListener {
    void navigateTo(PreferencesAdapter.PREFERENCES preference);
    void navigateTo(Fragment fragment, String title);
    void registerBivy(String imei, String userLogin);
    void logout();
    void sendLogs();
}
