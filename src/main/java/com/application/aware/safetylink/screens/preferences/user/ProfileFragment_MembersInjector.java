/*
 * Static setters that assign ProfileFragment's injected fields directly. Each takes the fragment
 * and the value to store.
 */
package com.application.aware.safetylink.screens.preferences.user;

import android.content.SharedPreferences;

import com.application.aware.safetylink.data.repository.ProfileRepository;

/**
 * Members injector for ProfileFragment's fields.
 */
public final class ProfileFragment_MembersInjector {

    /**
     * Holds only static methods, so no instance is ever created.
     */
    private ProfileFragment_MembersInjector() {
    }

    public static void injectMProfileRepository(ProfileFragment instance, ProfileRepository profileRepository) {
        instance.mProfileRepository = profileRepository;
    }

    /**
     * The "user_data" preferences.
     */
    public static void injectMSharedPreferences(ProfileFragment instance, SharedPreferences sharedPreferences) {
        instance.mSharedPreferences = sharedPreferences;
    }
}
