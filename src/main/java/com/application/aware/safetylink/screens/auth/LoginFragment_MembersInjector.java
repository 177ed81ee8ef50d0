/*
 * Static setters that put the injected auth chain navigation controller, login presenter and
 * navigation intent helper into LoginFragment's package-visible fields; each one assigns a single
 * field and does nothing else.
 */
package com.application.aware.safetylink.screens.auth;

import com.application.aware.safetylink.utils.NavigationIntentHelper;

/**
 * Members injector for LoginFragment's fields.
 */
public final class LoginFragment_MembersInjector {

    /**
     * Holds only static methods, so no instance is ever created.
     */
    private LoginFragment_MembersInjector() {
    }

    public static void injectMAuthChainNavigationController(LoginFragment instance,
            AuthChainNavigationController authChainNavigationController) {
        instance.mAuthChainNavigationController = authChainNavigationController;
    }

    public static void injectMPresenter(LoginFragment instance, LoginPresenter presenter) {
        instance.mPresenter = presenter;
    }

    public static void injectMNavigationIntentHelper(LoginFragment instance, NavigationIntentHelper navigationIntentHelper) {
        instance.mNavigationIntentHelper = navigationIntentHelper;
    }
}
