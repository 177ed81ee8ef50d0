/*
 * Static setters that write the presenter, the configuration repository and the user preferences
 * straight into MainContentFragment's fields. Each assigns one field without any check, so the
 * order of calls does not matter and a null argument is stored as is.
 */
package com.application.aware.safetylink.screens.main;

import android.content.SharedPreferences;

import com.application.aware.safetylink.data.repository.ConfigurationRepository;

/**
 * Members injector for MainContentFragment's fields.
 */
public final class MainContentFragment_MembersInjector {

    private MainContentFragment_MembersInjector() {
    }

    public static void injectMPresenter(MainContentFragment instance, MainContentPresenter presenter) {
        instance.mPresenter = presenter;
    }

    public static void injectMConfigurationRepository(MainContentFragment instance,
            ConfigurationRepository configurationRepository) {
        instance.mConfigurationRepository = configurationRepository;
    }

    /**
     * The preferences go to userSharedPreferences, the one field here without the m prefix.
     */
    public static void injectUserSharedPreferences(MainContentFragment instance, SharedPreferences sharedPreferences) {
        instance.userSharedPreferences = sharedPreferences;
    }
}
