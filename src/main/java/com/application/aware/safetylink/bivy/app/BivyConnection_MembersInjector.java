/*
 * Sets the two injected public fields of BivyConnection from providers. injectMembers takes one
 * value from each provider and assigns it, while the static inject methods let callers assign a
 * given value directly.
 */
package com.application.aware.safetylink.bivy.app;

import android.content.SharedPreferences;

import com.application.aware.safetylink.data.repository.ConfigurationRepository;

import dagger.MembersInjector;

import javax.inject.Named;
import javax.inject.Provider;

public final class BivyConnection_MembersInjector implements MembersInjector<BivyConnection> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<ConfigurationRepository> configRepoProvider;

  public BivyConnection_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ConfigurationRepository> configRepoProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.configRepoProvider = configRepoProvider;
  }

  public static MembersInjector<BivyConnection> create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ConfigurationRepository> configRepoProvider) {
    return new BivyConnection_MembersInjector(sharedPreferencesProvider, configRepoProvider);
  }

  /**
   * The providers are asked again on each call, so a provider that returns new objects gives the
   * instance fresh values on every injection.
   */
  @Override
  public void injectMembers(BivyConnection instance) {
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
    injectConfigRepo(instance, configRepoProvider.get());
  }

  @Named("user_data")
  public static void injectSharedPreferences(BivyConnection instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }

  public static void injectConfigRepo(BivyConnection instance,
      ConfigurationRepository configRepo) {
    instance.configRepo = configRepo;
  }
}
