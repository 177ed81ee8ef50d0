/*
 * Dagger members injector that writes the user_data SharedPreferences and the configuration
 * repository into a BaseWebViewFragment. injectMembers asks each provider for a value on every
 * call and passes it to the static setters, which assign the package-private fields directly, so
 * this class has to live in the fragment's package.
 */
package com.application.aware.safetylink.screens.base;

import android.content.SharedPreferences;

import com.application.aware.safetylink.data.repository.ConfigurationRepository;

import dagger.MembersInjector;

import javax.inject.Named;
import javax.inject.Provider;

public final class BaseWebViewFragment_MembersInjector implements MembersInjector<BaseWebViewFragment> {
  private final Provider<SharedPreferences> mSharedPreferencesProvider;

  private final Provider<ConfigurationRepository> configRepoProvider;

  public BaseWebViewFragment_MembersInjector(Provider<SharedPreferences> mSharedPreferencesProvider,
      Provider<ConfigurationRepository> configRepoProvider) {
    this.mSharedPreferencesProvider = mSharedPreferencesProvider;
    this.configRepoProvider = configRepoProvider;
  }

  public static MembersInjector<BaseWebViewFragment> create(
      Provider<SharedPreferences> mSharedPreferencesProvider,
      Provider<ConfigurationRepository> configRepoProvider) {
    return new BaseWebViewFragment_MembersInjector(mSharedPreferencesProvider, configRepoProvider);
  }

  @Override
  public void injectMembers(BaseWebViewFragment instance) {
    injectMSharedPreferences(instance, mSharedPreferencesProvider.get());
    injectConfigRepo(instance, configRepoProvider.get());
  }

  /**
   * The qualifier matches the field's, telling Dagger which SharedPreferences binding belongs
   * here.
   */
  @Named("user_data")
  public static void injectMSharedPreferences(BaseWebViewFragment instance,
      SharedPreferences mSharedPreferences) {
    instance.mSharedPreferences = mSharedPreferences;
  }

  public static void injectConfigRepo(BaseWebViewFragment instance,
      ConfigurationRepository configRepo) {
    instance.configRepo = configRepo;
  }
}
