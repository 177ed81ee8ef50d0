/*
 * Dagger members injector for EscalationsFragment. It keeps three providers from construction, and
 * on each injectMembers call it asks each provider for a value and writes it into the matching
 * fragment field. The static inject methods set one field each and can be used on their own.
 */
package com.application.aware.safetylink.screens.preferences.escalation;

import com.application.aware.safetylink.data.repository.EscalationsRepository;
import com.application.aware.safetylink.screens.auth.AuthChainNavigationController;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills EscalationsFragment (and so AuthChainEscalationsFragment): the auth-chain navigation, the
 * repository its loader reads and its presenter, each from its own provider.
 */
public final class EscalationFragment_MembersInjector
    implements MembersInjector<EscalationsFragment> {
  /**
   * Providers are stored, not values, so each injection asks them again; their scoping decides
   * whether instances are shared.
   */
  private final Provider<AuthChainNavigationController> authChainNavigationControllerProvider;

  private final Provider<EscalationsRepository> escalationsRepositoryProvider;

  private final Provider<EscalationsPresenter> presenterProvider;

  public EscalationFragment_MembersInjector(
      Provider<AuthChainNavigationController> authChainNavigationControllerProvider,
      Provider<EscalationsRepository> escalationsRepositoryProvider,
      Provider<EscalationsPresenter> presenterProvider) {
    this.authChainNavigationControllerProvider = authChainNavigationControllerProvider;
    this.escalationsRepositoryProvider = escalationsRepositoryProvider;
    this.presenterProvider = presenterProvider;
  }

  /**
   * Static factory that does the same as the constructor.
   */
  public static MembersInjector<EscalationsFragment> create(
      Provider<AuthChainNavigationController> authChainNavigationControllerProvider,
      Provider<EscalationsRepository> escalationsRepositoryProvider,
      Provider<EscalationsPresenter> presenterProvider) {
    return new EscalationFragment_MembersInjector(
        authChainNavigationControllerProvider,
        escalationsRepositoryProvider,
        presenterProvider);
  }

  @Override
  public void injectMembers(EscalationsFragment instance) {
    // Fields are filled in this order: navigation controller, repository, then presenter. Each
    // field gets exactly one get() call per injection.
    injectAuthChainNavigationController(instance, authChainNavigationControllerProvider.get());
    injectEscalationsRepository(instance, escalationsRepositoryProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectAuthChainNavigationController(
      EscalationsFragment instance, AuthChainNavigationController authChainNavigationController) {
    // Writes the fragment's non-private field directly, which needs this class to share the
    // fragment's package.
    instance.authChainNavigationController = authChainNavigationController;
  }

  public static void injectEscalationsRepository(
      EscalationsFragment instance, EscalationsRepository escalationsRepository) {
    instance.escalationsRepository = escalationsRepository;
  }

  public static void injectPresenter(EscalationsFragment instance, EscalationsPresenter presenter) {
    instance.presenter = presenter;
  }
}
