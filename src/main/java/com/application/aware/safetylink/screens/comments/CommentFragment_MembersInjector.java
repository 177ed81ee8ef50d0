/*
 * Static helpers that set CommentFragment's injected fields, its presenter provider and its user
 * preferences, by assigning them straight to its package-visible fields; the private constructor
 * means no instance is ever made.
 */
package com.application.aware.safetylink.screens.comments;

import android.content.SharedPreferences;

/**
 * Members injector for CommentFragment's fields.
 */
public final class CommentFragment_MembersInjector {

    private CommentFragment_MembersInjector() {
    }

    public static void injectPresenterProvider(CommentFragment instance, CommentsPresenterProvider presenterProvider) {
        instance.presenterProvider = presenterProvider;
    }

    public static void injectUserSharedPreferences(CommentFragment instance, SharedPreferences userSharedPreferences) {
        instance.userSharedPreferences = userSharedPreferences;
    }
}
