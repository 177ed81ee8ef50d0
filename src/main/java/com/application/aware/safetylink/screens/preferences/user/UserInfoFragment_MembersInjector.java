/*
 * Fills the injected fields of a UserInfoFragment from five providers. The first SharedPreferences
 * and ConfigurationRepository pair goes to the base-class fields through
 * BaseWebViewFragment_MembersInjector. A second pair, plus the profile repository, goes to the
 * fields UserInfoFragment declares itself, through this class's static setters. create is a
 * factory taking the constructor's arguments in the same order.
 */
package com.application.aware.safetylink.screens.preferences.user;

import android.content.SharedPreferences;

import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.data.repository.ProfileRepository;
import com.application.aware.safetylink.screens.base.BaseWebViewFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Named;
import javax.inject.Provider;

public final class UserInfoFragment_MembersInjector implements MembersInjector<UserInfoFragment> {
  private final Provider<SharedPreferences> mSharedPreferencesProvider;

  private final Provider<ConfigurationRepository> configRepoProvider;

  private final Provider<SharedPreferences> mSharedPreferencesProvider2;

  private final Provider<ConfigurationRepository> configRepoProvider2;

  private final Provider<ProfileRepository> mProfileRepositoryProvider;

  /**
   * The two SharedPreferences and two ConfigurationRepository providers are told apart only by
   * position, so callers must pass the base-class pair first.
   */
  public UserInfoFragment_MembersInjector(Provider<SharedPreferences> mSharedPreferencesProvider,
      Provider<ConfigurationRepository> configRepoProvider,
      Provider<SharedPreferences> mSharedPreferencesProvider2,
      Provider<ConfigurationRepository> configRepoProvider2,
      Provider<ProfileRepository> mProfileRepositoryProvider) {
    this.mSharedPreferencesProvider = mSharedPreferencesProvider;
    this.configRepoProvider = configRepoProvider;
    this.mSharedPreferencesProvider2 = mSharedPreferencesProvider2;
    this.configRepoProvider2 = configRepoProvider2;
    this.mProfileRepositoryProvider = mProfileRepositoryProvider;
  }

  public static MembersInjector<UserInfoFragment> create(
      Provider<SharedPreferences> mSharedPreferencesProvider,
      Provider<ConfigurationRepository> configRepoProvider,
      Provider<SharedPreferences> mSharedPreferencesProvider2,
      Provider<ConfigurationRepository> configRepoProvider2,
      Provider<ProfileRepository> mProfileRepositoryProvider) {
    return new UserInfoFragment_MembersInjector(mSharedPreferencesProvider, configRepoProvider,
      mSharedPreferencesProvider2, configRepoProvider2, mProfileRepositoryProvider);
  }

  /**
   * Each provider is asked once per call: the base-class fields are set first, then the
   * subclass's, with the profile repository last.
   */
  @Override
  public void injectMembers(UserInfoFragment instance) {
    BaseWebViewFragment_MembersInjector.injectMSharedPreferences(instance, mSharedPreferencesProvider.get());
    BaseWebViewFragment_MembersInjector.injectConfigRepo(instance, configRepoProvider.get());
    injectMSharedPreferences(instance, mSharedPreferencesProvider2.get());
    injectConfigRepo(instance, configRepoProvider2.get());
    injectMProfileRepository(instance, mProfileRepositoryProvider.get());
  }

  /**
   * Carries the user_data qualifier of the field it fills.
   */
  @Named("user_data")
  public static void injectMSharedPreferences(UserInfoFragment instance,
      SharedPreferences mSharedPreferences) {
    instance.mSharedPreferences = mSharedPreferences;
  }

  public static void injectConfigRepo(UserInfoFragment instance,
      ConfigurationRepository configRepo) {
    instance.configRepo = configRepo;
  }

  /**
   * Writes the package-private field directly, so callers must be in this package.
   */
  public static void injectMProfileRepository(UserInfoFragment instance,
      ProfileRepository mProfileRepository) {
    instance.mProfileRepository = mProfileRepository;
  }
}
