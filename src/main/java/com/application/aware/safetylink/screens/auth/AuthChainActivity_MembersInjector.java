/*
 * Static setters that write AuthChainActivity's injected shared preferences and navigation
 * controller straight into its fields, so those fields must be visible within this package.
 */
package com.application.aware.safetylink.screens.auth;

import android.content.SharedPreferences;

/**
 * Members injector for AuthChainActivity's own fields.
 */
public final class AuthChainActivity_MembersInjector {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private AuthChainActivity_MembersInjector() {
    }

    public static void injectMSharedPreferences(AuthChainActivity instance, SharedPreferences sharedPreferences) {
        instance.mSharedPreferences = sharedPreferences;
    }

    public static void injectAuthChainNavigationController(AuthChainActivity instance,
            AuthChainNavigationController authChainNavigationController) {
        instance.authChainNavigationController = authChainNavigationController;
    }
}
