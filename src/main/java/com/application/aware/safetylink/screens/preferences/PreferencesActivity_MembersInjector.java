/*
 * Static setters assign the presenter, the parent provider and the preferences straight into
 * PreferencesActivity's fields, with no checks. Each call overwrites the field. The private
 * constructor leaves these setters as the only use of the class.
 */
package com.application.aware.safetylink.screens.preferences;

import android.content.SharedPreferences;

import com.application.aware.safetylink.utils.PreferencesActivityParentProvider;

/**
 * Members injector for PreferencesActivity's own fields; BaseActivity's are filled by
 * BaseActivity_MembersInjector.
 */
public final class PreferencesActivity_MembersInjector {

    private PreferencesActivity_MembersInjector() {
    }

    public static void injectMPresenter(PreferencesActivity instance, PreferencesPresenter presenter) {
        instance.mPresenter = presenter;
    }

    public static void injectMPreferencesActivityParentProvider(PreferencesActivity instance,
            PreferencesActivityParentProvider parentProvider) {
        instance.mPreferencesActivityParentProvider = parentProvider;
    }

    /**
     * The "user_data" preferences.
     */
    public static void injectMSharedPreferences(PreferencesActivity instance, SharedPreferences sharedPreferences) {
        instance.mSharedPreferences = sharedPreferences;
    }
}
