/*
 * Fills the injected fields of a HelpFragment from four providers. The first SharedPreferences and
 * ConfigurationRepository providers go to the setters of BaseWebViewFragment_MembersInjector, and
 * the second pair goes to this class's own static setters for the fields HelpFragment declares.
 * create is a factory taking the constructor's arguments in the same order.
 */
package com.application.aware.safetylink.screens.preferences.help;

import android.content.SharedPreferences;

import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.screens.base.BaseWebViewFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Named;
import javax.inject.Provider;

public final class HelpFragment_MembersInjector implements MembersInjector<HelpFragment> {
  private final Provider<SharedPreferences> mSharedPreferencesProvider;

  private final Provider<ConfigurationRepository> configRepoProvider;

  private final Provider<SharedPreferences> mSharedPreferencesProvider2;

  private final Provider<ConfigurationRepository> configRepoProvider2;

  /**
   * The two providers of each type are told apart only by position, so swapping them would still
   * compile but fill the base and subclass fields from the wrong source.
   */
  public HelpFragment_MembersInjector(Provider<SharedPreferences> mSharedPreferencesProvider,
      Provider<ConfigurationRepository> configRepoProvider,
      Provider<SharedPreferences> mSharedPreferencesProvider2,
      Provider<ConfigurationRepository> configRepoProvider2) {
    this.mSharedPreferencesProvider = mSharedPreferencesProvider;
    this.configRepoProvider = configRepoProvider;
    this.mSharedPreferencesProvider2 = mSharedPreferencesProvider2;
    this.configRepoProvider2 = configRepoProvider2;
  }

  public static MembersInjector<HelpFragment> create(
      Provider<SharedPreferences> mSharedPreferencesProvider,
      Provider<ConfigurationRepository> configRepoProvider,
      Provider<SharedPreferences> mSharedPreferencesProvider2,
      Provider<ConfigurationRepository> configRepoProvider2) {
    return new HelpFragment_MembersInjector(mSharedPreferencesProvider, configRepoProvider,
      mSharedPreferencesProvider2, configRepoProvider2);
  }

  /**
   * Base-class fields are set before the subclass's own, and each provider's get is called once
   * per injection, so the fragment holds whatever object each provider returns at that moment.
   */
  @Override
  public void injectMembers(HelpFragment instance) {
    BaseWebViewFragment_MembersInjector.injectMSharedPreferences(instance, mSharedPreferencesProvider.get());
    BaseWebViewFragment_MembersInjector.injectConfigRepo(instance, configRepoProvider.get());
    injectMSharedPreferences(instance, mSharedPreferencesProvider2.get());
    injectConfigRepo(instance, configRepoProvider2.get());
  }

  /**
   * The qualifier matches the one on HelpFragment.mSharedPreferences, which takes the user_data
   * preferences.
   */
  @Named("user_data")
  public static void injectMSharedPreferences(HelpFragment instance,
      SharedPreferences mSharedPreferences) {
    instance.mSharedPreferences = mSharedPreferences;
  }

  /**
   * Writes the package-private field directly, so this setter must stay in HelpFragment's package.
   */
  public static void injectConfigRepo(HelpFragment instance,
      ConfigurationRepository configRepo) {
    instance.configRepo = configRepo;
  }
}
