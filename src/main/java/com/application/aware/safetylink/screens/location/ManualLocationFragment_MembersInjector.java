/*
 * Sets ManualLocationFragment's injected user preferences field by direct assignment; the private
 * constructor leaves only the static method to use.
 */
package com.application.aware.safetylink.screens.location;

import android.content.SharedPreferences;

/**
 * Members injector for ManualLocationFragment's fields.
 */
public final class ManualLocationFragment_MembersInjector {

    private ManualLocationFragment_MembersInjector() {
    }

    public static void injectUserSharedPreferences(ManualLocationFragment instance, SharedPreferences sharedPreferences) {
        instance.userSharedPreferences = sharedPreferences;
    }
}
