/*
 * Static setters assign the configuration repository, the preferences and the navigation helper
 * straight into PreferencesFragment's fields, with no checks. Each call overwrites any earlier
 * value, and the private constructor leaves these setters as the only use of the class.
 */
package com.application.aware.safetylink.screens.preferences;

import android.content.SharedPreferences;

import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.utils.NavigationIntentHelper;

/**
 * Members injector for PreferencesFragment's fields.
 */
public final class PreferencesFragment_MembersInjector {

    private PreferencesFragment_MembersInjector() {
    }

    public static void injectMConfigurationRepository(PreferencesFragment instance,
            ConfigurationRepository configurationRepository) {
        instance.mConfigurationRepository = configurationRepository;
    }

    /**
     * The "user_data" preferences.
     */
    public static void injectMSharedPreferences(PreferencesFragment instance, SharedPreferences sharedPreferences) {
        instance.mSharedPreferences = sharedPreferences;
    }

    public static void injectMNavigationIntentHelper(PreferencesFragment instance,
            NavigationIntentHelper navigationIntentHelper) {
        instance.mNavigationIntentHelper = navigationIntentHelper;
    }
}
