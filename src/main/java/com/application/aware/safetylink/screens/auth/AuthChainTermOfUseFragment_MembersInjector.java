/*
 * Static setters that put the injected terms presenter and auth chain navigation controller into
 * AuthChainTermOfUseFragment's package-visible fields.
 */
package com.application.aware.safetylink.screens.auth;

/**
 * Members injector for AuthChainTermOfUseFragment's fields.
 */
public final class AuthChainTermOfUseFragment_MembersInjector {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private AuthChainTermOfUseFragment_MembersInjector() {
    }

    public static void injectMPresenter(AuthChainTermOfUseFragment instance, TermOfUsePresenter presenter) {
        instance.mPresenter = presenter;
    }

    public static void injectAuthChainNavigationController(AuthChainTermOfUseFragment instance,
            AuthChainNavigationController authChainNavigationController) {
        instance.authChainNavigationController = authChainNavigationController;
    }
}
