/*
 * Static setters that write the injected preferences and Crypto into LoginActivity's
 * package-visible fields, which getLoginArguments reads to fill the login form.
 */
package com.application.aware.safetylink.screens.auth;

import android.content.SharedPreferences;

import com.orm.util.Crypto;

/**
 * Members injector for LoginActivity's own fields; BaseActivity's are filled by
 * BaseActivity_MembersInjector.
 */
public final class LoginActivity_MembersInjector {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private LoginActivity_MembersInjector() {
    }

    public static void injectMSharedPreferences(LoginActivity instance, SharedPreferences sharedPreferences) {
        instance.mSharedPreferences = sharedPreferences;
    }

    public static void injectMCrypto(LoginActivity instance, Crypto crypto) {
        instance.mCrypto = crypto;
    }
}
