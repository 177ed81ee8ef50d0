/*
 * Injects a SignOnFormFragment with Dagger using two SharedPreferences providers and two
 * ConfigurationRepository providers. injectMembers first passes one value of each type to
 * BaseWebViewFragment_MembersInjector for the base class. It then sets instance.mSharedPreferences
 * and instance.configRepo through this class's own static methods. Each provider's get() is called
 * separately, so the two steps receive the same object only if the provider returns a shared
 * instance.
 */
package com.application.aware.safetylink.screens.main.sign;

import android.content.SharedPreferences;

import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.screens.base.BaseWebViewFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Named;
import javax.inject.Provider;

public final class SignOnFormFragment_MembersInjector implements MembersInjector<SignOnFormFragment> {
  private final Provider<SharedPreferences> mSharedPreferencesProvider;

  private final Provider<ConfigurationRepository> configRepoProvider;

  private final Provider<SharedPreferences> mSharedPreferencesProvider2;

  private final Provider<ConfigurationRepository> configRepoProvider2;

  /**
   * Argument order must match create(): the preferences and repository for the base class come
   * first, then the pair for this class.
   */
  public SignOnFormFragment_MembersInjector(
      Provider<SharedPreferences> mSharedPreferencesProvider,
      Provider<ConfigurationRepository> configRepoProvider,
      Provider<SharedPreferences> mSharedPreferencesProvider2,
      Provider<ConfigurationRepository> configRepoProvider2) {
    this.mSharedPreferencesProvider = mSharedPreferencesProvider;
    this.configRepoProvider = configRepoProvider;
    this.mSharedPreferencesProvider2 = mSharedPreferencesProvider2;
    this.configRepoProvider2 = configRepoProvider2;
  }

  public static MembersInjector<SignOnFormFragment> create(
      Provider<SharedPreferences> mSharedPreferencesProvider,
      Provider<ConfigurationRepository> configRepoProvider,
      Provider<SharedPreferences> mSharedPreferencesProvider2,
      Provider<ConfigurationRepository> configRepoProvider2) {
    return new SignOnFormFragment_MembersInjector(mSharedPreferencesProvider, configRepoProvider, mSharedPreferencesProvider2, configRepoProvider2);
  }

  @Override
  public void injectMembers(SignOnFormFragment instance) {
    BaseWebViewFragment_MembersInjector.injectMSharedPreferences(instance, mSharedPreferencesProvider.get());
    BaseWebViewFragment_MembersInjector.injectConfigRepo(instance, configRepoProvider.get());
    // Runs after the base-class injection, so if both steps write the same field, these values are
    // the ones that remain.
    injectMSharedPreferences(instance, mSharedPreferencesProvider2.get());
    injectConfigRepo(instance, configRepoProvider2.get());
  }

  @Named("user_data")
  public static void injectMSharedPreferences(SignOnFormFragment instance,
                                              SharedPreferences mSharedPreferences) {
    instance.mSharedPreferences = mSharedPreferences;
  }

  public static void injectConfigRepo(SignOnFormFragment instance, ConfigurationRepository configRepo) {
    instance.configRepo = configRepo;
  }
}
