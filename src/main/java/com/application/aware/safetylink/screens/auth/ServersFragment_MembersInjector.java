/*
 * Static setter that puts the injected preferences into ServersFragment's field, through which it
 * reads and writes the stored platform.
 */
package com.application.aware.safetylink.screens.auth;

import android.content.SharedPreferences;

/**
 * Members injector for ServersFragment's fields.
 */
public final class ServersFragment_MembersInjector {

    private ServersFragment_MembersInjector() {
    }

    public static void injectMSharedPreferences(ServersFragment instance, SharedPreferences sharedPreferences) {
        instance.mSharedPreferences = sharedPreferences;
    }
}
