/*
 * Static setters that write injected values straight into MessagesActivity's fields. Each takes
 * the activity and the dependency to store.
 */
package com.application.aware.safetylink.screens.preferences.messages;

import android.content.SharedPreferences;

import com.application.aware.safetylink.analytics.Analytics;

/**
 * Members injector for MessagesActivity's own fields; BaseActivity's are filled by
 * BaseActivity_MembersInjector.
 */
public final class MessagesActivity_MembersInjector {

    /**
     * Holds only static methods; the private constructor keeps it from being instantiated.
     */
    private MessagesActivity_MembersInjector() {
    }

    /**
     * The "user_data" preferences.
     */
    public static void injectMSharedPreferences(MessagesActivity instance, SharedPreferences sharedPreferences) {
        instance.mSharedPreferences = sharedPreferences;
    }

    public static void injectMAnalytics(MessagesActivity instance, Analytics analytics) {
        instance.mAnalytics = analytics;
    }
}
