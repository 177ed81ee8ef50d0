/*
 * Writes the given presenter straight into TabHazardFragment's mPresenter field, with no checks on
 * the value.
 */
package com.application.aware.safetylink.screens.main.tabs.hazard;

/**
 * Members injector for TabHazardFragment's fields.
 */
public final class TabHazardFragment_MembersInjector {

    private TabHazardFragment_MembersInjector() {
    }

    public static void injectMPresenter(TabHazardFragment instance, TabHazardPresenter presenter) {
        instance.mPresenter = presenter;
    }
}
