package com.application.aware.safetylink.screens.preferences.escalation;

import android.content.SharedPreferences;

import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.screens.base.BaseWebViewFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Named;
import javax.inject.Provider;

/**
 * Fills EscalationFragment in two passes. The first sets the base-class fields through
 * BaseWebViewFragment's injector. The second sets the subclass's own fields of the same types,
 * each from its own provider.
 */
public final class EscalationFragment_MembersInjector
    implements MembersInjector<EscalationFragment> {
  private final Provider<SharedPreferences> mSharedPreferencesProvider;

  private final Provider<ConfigurationRepository> configRepoProvider;

  private final Provider<SharedPreferences> mSharedPreferencesProvider2;

  private final Provider<ConfigurationRepository> configRepoProvider2;

  public EscalationFragment_MembersInjector(
      Provider<SharedPreferences> mSharedPreferencesProvider,
      Provider<ConfigurationRepository> configRepoProvider,
      Provider<SharedPreferences> mSharedPreferencesProvider2,
      Provider<ConfigurationRepository> configRepoProvider2) {
    this.mSharedPreferencesProvider = mSharedPreferencesProvider;
    this.configRepoProvider = configRepoProvider;
    this.mSharedPreferencesProvider2 = mSharedPreferencesProvider2;
    this.configRepoProvider2 = configRepoProvider2;
  }

  public static MembersInjector<EscalationFragment> create(
      Provider<SharedPreferences> mSharedPreferencesProvider,
      Provider<ConfigurationRepository> configRepoProvider,
      Provider<SharedPreferences> mSharedPreferencesProvider2,
      Provider<ConfigurationRepository> configRepoProvider2) {
    return new EscalationFragment_MembersInjector(
        mSharedPreferencesProvider,
        configRepoProvider,
        mSharedPreferencesProvider2,
        configRepoProvider2);
  }

  @Override
  public void injectMembers(EscalationFragment instance) {
    // Base-class members are set before the subclass's own, so both sets end up populated.
    BaseWebViewFragment_MembersInjector.injectMSharedPreferences(
        instance, mSharedPreferencesProvider.get());
    BaseWebViewFragment_MembersInjector.injectConfigRepo(instance, configRepoProvider.get());
    injectMSharedPreferences(instance, mSharedPreferencesProvider2.get());
    injectConfigRepo(instance, configRepoProvider2.get());
  }

  /**
   * The subclass field takes the SharedPreferences bound under "user_data".
   */
  @Named("user_data")
  public static void injectMSharedPreferences(
      EscalationFragment instance, SharedPreferences mSharedPreferences) {
    instance.mSharedPreferences = mSharedPreferences;
  }

  public static void injectConfigRepo(
      EscalationFragment instance, ConfigurationRepository configRepo) {
    instance.configRepo = configRepo;
  }
}
