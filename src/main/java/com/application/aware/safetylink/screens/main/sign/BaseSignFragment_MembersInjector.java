/*
 * Static setters that each write one dependency into a BaseSignFragment field, which they can
 * reach because they share its package. The private constructor means the class is only used
 * through these static methods.
 */
package com.application.aware.safetylink.screens.main.sign;

import android.content.SharedPreferences;

import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.data.repository.ProfileRepository;

/**
 * Members injector for BaseSignFragment's fields, used for SignOnFragment and SignOffFragment.
 */
public final class BaseSignFragment_MembersInjector {

    private BaseSignFragment_MembersInjector() {
    }

    /**
     * The presenter must be set before BaseSignFragment.onCreate calls signPresenter.bind(this);
     * if the field is still null, that call throws a NullPointerException.
     */
    public static void injectSignPresenter(BaseSignFragment instance, SignPresenter signPresenter) {
        instance.signPresenter = signPresenter;
    }

    public static void injectUserSharedPreferences(BaseSignFragment instance, SharedPreferences userSharedPreferences) {
        instance.userSharedPreferences = userSharedPreferences;
    }

    public static void injectConfigurationRepository(BaseSignFragment instance,
            ConfigurationRepository configurationRepository) {
        instance.configurationRepository = configurationRepository;
    }

    public static void injectProfileRepository(BaseSignFragment instance, ProfileRepository profileRepository) {
        instance.profileRepository = profileRepository;
    }
}
