/*
 * A static setter writes the assist presenter into TabAssistFragment's mPresenter field, which it
 * can reach because it shares that class's package.
 */
package com.application.aware.safetylink.screens.main.tabs.assist;

/**
 * Members injector for TabAssistFragment's fields.
 */
public final class TabAssistFragment_MembersInjector {

    private TabAssistFragment_MembersInjector() {
    }

    public static void injectMPresenter(TabAssistFragment instance, TabAssistPresenter presenter) {
        instance.mPresenter = presenter;
    }
}
