/*
 * Static setters that assign a ConfigurationRepository and the user_data SharedPreferences to a
 * ContactInfoFragment's fields; the private constructor keeps the class from being instantiated.
 */
package com.application.aware.safetylink.screens.preferences.contacts;

import android.content.SharedPreferences;

import com.application.aware.safetylink.data.repository.ConfigurationRepository;

/**
 * Members injector for ContactInfoFragment's fields.
 */
public final class ContactInfoFragment_MembersInjector {

    private ContactInfoFragment_MembersInjector() {
    }

    /**
     * Writes the field directly, so it must run before the fragment reads configurationRepository.
     */
    public static void injectConfigurationRepository(ContactInfoFragment instance,
            ConfigurationRepository configurationRepository) {
        instance.configurationRepository = configurationRepository;
    }

    /**
     * The "user_data" preferences.
     */
    public static void injectSharedPreferences(ContactInfoFragment instance, SharedPreferences sharedPreferences) {
        instance.sharedPreferences = sharedPreferences;
    }
}
