/*
 * Fills the injected fields of an AuthChainWebViewFragment from five providers. The first
 * SharedPreferences and ConfigurationRepository providers go through
 * BaseWebViewFragment_MembersInjector to the base-class fields. The navigation controller, a
 * second SharedPreferences provider and the profile repository are written by this class's own
 * static setters. create builds the same injector as the constructor, with the same argument
 * order.
 */
package com.application.aware.safetylink.screens.preferences.user;

import android.content.SharedPreferences;

import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.data.repository.ProfileRepository;
import com.application.aware.safetylink.screens.auth.AuthChainNavigationController;
import com.application.aware.safetylink.screens.base.BaseWebViewFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Named;
import javax.inject.Provider;

public final class AuthChainWebViewFragment_MembersInjector implements MembersInjector<AuthChainWebViewFragment> {
  private final Provider<SharedPreferences> mSharedPreferencesProvider;

  private final Provider<ConfigurationRepository> configRepoProvider;

  private final Provider<AuthChainNavigationController> authChainNavigationControllerProvider;

  private final Provider<SharedPreferences> mSharedPreferencesProvider2;

  private final Provider<ProfileRepository> mProfileRepositoryProvider;

  /**
   * The two SharedPreferences providers share a type and are told apart only by position, so
   * swapping them would compile and fill the base and subclass fields from the wrong source.
   */
  public AuthChainWebViewFragment_MembersInjector(
      Provider<SharedPreferences> mSharedPreferencesProvider,
      Provider<ConfigurationRepository> configRepoProvider,
      Provider<AuthChainNavigationController> authChainNavigationControllerProvider,
      Provider<SharedPreferences> mSharedPreferencesProvider2,
      Provider<ProfileRepository> mProfileRepositoryProvider) {
    this.mSharedPreferencesProvider = mSharedPreferencesProvider;
    this.configRepoProvider = configRepoProvider;
    this.authChainNavigationControllerProvider = authChainNavigationControllerProvider;
    this.mSharedPreferencesProvider2 = mSharedPreferencesProvider2;
    this.mProfileRepositoryProvider = mProfileRepositoryProvider;
  }

  public static MembersInjector<AuthChainWebViewFragment> create(
      Provider<SharedPreferences> mSharedPreferencesProvider,
      Provider<ConfigurationRepository> configRepoProvider,
      Provider<AuthChainNavigationController> authChainNavigationControllerProvider,
      Provider<SharedPreferences> mSharedPreferencesProvider2,
      Provider<ProfileRepository> mProfileRepositoryProvider) {
    return new AuthChainWebViewFragment_MembersInjector(mSharedPreferencesProvider,
      configRepoProvider, authChainNavigationControllerProvider, mSharedPreferencesProvider2,
      mProfileRepositoryProvider);
  }

  @Override
  public void injectMembers(AuthChainWebViewFragment instance) {
    // Base-class fields are set first, then the subclass's; each provider's get is called once per
    // call, so the fragment keeps whatever instances the providers return at that moment.
    BaseWebViewFragment_MembersInjector.injectMSharedPreferences(instance, mSharedPreferencesProvider.get());
    BaseWebViewFragment_MembersInjector.injectConfigRepo(instance, configRepoProvider.get());
    // Unlike the help and user-info injectors there is no second ConfigurationRepository here;
    // this fragment's own fields are the controller, the preferences and the profile repository.
    injectAuthChainNavigationController(instance, authChainNavigationControllerProvider.get());
    injectMSharedPreferences(instance, mSharedPreferencesProvider2.get());
    injectMProfileRepository(instance, mProfileRepositoryProvider.get());
  }

  public static void injectAuthChainNavigationController(AuthChainWebViewFragment instance,
      AuthChainNavigationController authChainNavigationController) {
    instance.authChainNavigationController = authChainNavigationController;
  }

  /**
   * The qualifier matches the field's, which takes the user_data preferences.
   */
  @Named("user_data")
  public static void injectMSharedPreferences(AuthChainWebViewFragment instance,
      SharedPreferences mSharedPreferences) {
    instance.mSharedPreferences = mSharedPreferences;
  }

  /**
   * Sets the package-private field directly, so this setter only works from the fragment's
   * package.
   */
  public static void injectMProfileRepository(AuthChainWebViewFragment instance,
      ProfileRepository mProfileRepository) {
    instance.mProfileRepository = mProfileRepository;
  }
}
