/*
 * Dagger MembersInjector that fills the injectable fields of MainActivity from seven providers.
 * injectMembers calls get on each provider once per injection and writes the values in a fixed
 * order. The app bridge goes through the BaseActivity injector, then four fields go through the
 * BaseMainActivity injector. MainActivity's own presenter and parent provider are written last.
 */
package com.application.aware.safetylink.screens.main;

import com.application.aware.safetylink.analytics.Analytics;
import com.application.aware.safetylink.screens.base.BaseActivity_MembersInjector;
import com.application.aware.safetylink.screens.main.tabs.TabBottomType;
import com.application.aware.safetylink.screens.main.tabs.TabPageFactory;
import com.application.aware.safetylink.screens.preferences.PreferencesPresenter;
import com.application.aware.safetylink.utils.AppBridge;
import com.application.aware.safetylink.utils.PreferencesActivityParentProvider;

import dagger.MembersInjector;

import java.util.List;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AppBridge> appBridgeProvider;

  private final Provider<TabPageFactory> mTabPageFactoryProvider;

  private final Provider<List<TabBottomType>> mTabBottomTypesProvider;

  private final Provider<MainPresenter> mPresenterProvider;

  private final Provider<Analytics> mAnalyticsProvider;

  private final Provider<PreferencesPresenter> preferencesPresenterProvider;

  private final Provider<PreferencesActivityParentProvider>
      mPreferencesActivityParentProvider;

  public MainActivity_MembersInjector(Provider<AppBridge> appBridgeProvider,
      Provider<TabPageFactory> mTabPageFactoryProvider,
      Provider<List<TabBottomType>> mTabBottomTypesProvider,
      Provider<MainPresenter> mPresenterProvider, Provider<Analytics> mAnalyticsProvider,
      Provider<PreferencesPresenter> preferencesPresenterProvider,
      Provider<PreferencesActivityParentProvider> mPreferencesActivityParentProvider) {
    this.appBridgeProvider = appBridgeProvider;
    this.mTabPageFactoryProvider = mTabPageFactoryProvider;
    this.mTabBottomTypesProvider = mTabBottomTypesProvider;
    this.mPresenterProvider = mPresenterProvider;
    this.mAnalyticsProvider = mAnalyticsProvider;
    this.preferencesPresenterProvider = preferencesPresenterProvider;
    this.mPreferencesActivityParentProvider = mPreferencesActivityParentProvider;
  }

  /**
   * Static factory that does the same as the constructor, keeping the same argument order.
   */
  public static MembersInjector<MainActivity> create(Provider<AppBridge> appBridgeProvider,
      Provider<TabPageFactory> mTabPageFactoryProvider,
      Provider<List<TabBottomType>> mTabBottomTypesProvider,
      Provider<MainPresenter> mPresenterProvider, Provider<Analytics> mAnalyticsProvider,
      Provider<PreferencesPresenter> preferencesPresenterProvider,
      Provider<PreferencesActivityParentProvider> mPreferencesActivityParentProvider) {
    return new MainActivity_MembersInjector(appBridgeProvider, mTabPageFactoryProvider,
        mTabBottomTypesProvider, mPresenterProvider, mAnalyticsProvider,
        preferencesPresenterProvider, mPreferencesActivityParentProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Each get is a fresh request to its provider, so whether an instance is shared is decided by
    // the provider's binding, not here.
    BaseActivity_MembersInjector.injectAppBridge(instance, appBridgeProvider.get());
    BaseMainActivity_MembersInjector.injectMTabPageFactory(instance, mTabPageFactoryProvider.get());
    BaseMainActivity_MembersInjector.injectMTabBottomTypes(instance, mTabBottomTypesProvider.get());
    BaseMainActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
    BaseMainActivity_MembersInjector.injectMAnalytics(instance, mAnalyticsProvider.get());
    // The mPresenter written on MainActivity receives a PreferencesPresenter, while the
    // MainPresenter is set through the BaseMainActivity injector above.
    injectMPresenter(instance, preferencesPresenterProvider.get());
    injectMPreferencesActivityParentProvider(instance, mPreferencesActivityParentProvider.get());
  }

  /**
   * Assigns the field directly, so the field cannot be private; the static setters can be called
   * without an injector instance.
   */
  public static void injectMPresenter(MainActivity instance, PreferencesPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMPreferencesActivityParentProvider(MainActivity instance,
      PreferencesActivityParentProvider mPreferencesActivityParentProvider) {
    instance.mPreferencesActivityParentProvider = mPreferencesActivityParentProvider;
  }
}
