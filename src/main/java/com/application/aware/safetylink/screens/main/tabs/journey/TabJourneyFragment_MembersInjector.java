/*
 * Static setters assign the presenter, the profile and configuration repositories and the
 * preferences straight into TabJourneyFragment's fields, with no checks. Each call overwrites any
 * earlier value. The private constructor leaves these setters as the only way the class is used.
 */
package com.application.aware.safetylink.screens.main.tabs.journey;

import android.content.SharedPreferences;

import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.data.repository.ProfileRepository;

/**
 * Members injector for TabJourneyFragment's fields.
 */
public final class TabJourneyFragment_MembersInjector {

    private TabJourneyFragment_MembersInjector() {
    }

    public static void injectPresenter(TabJourneyFragment instance, TabJourneyPresenter presenter) {
        instance.presenter = presenter;
    }

    public static void injectProfileRepository(TabJourneyFragment instance, ProfileRepository profileRepository) {
        instance.profileRepository = profileRepository;
    }

    public static void injectConfigRepo(TabJourneyFragment instance, ConfigurationRepository configRepo) {
        instance.configRepo = configRepo;
    }

    /**
     * The value must be the "user_data" preferences.
     */
    public static void injectMSharedPreferences(TabJourneyFragment instance, SharedPreferences sharedPreferences) {
        instance.mSharedPreferences = sharedPreferences;
    }
}
