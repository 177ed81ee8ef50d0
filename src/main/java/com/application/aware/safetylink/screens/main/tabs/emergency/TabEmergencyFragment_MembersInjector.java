/*
 * A static setter writes the emergency presenter into TabEmergencyFragment's mPresenter field,
 * which it can reach because it shares that class's package.
 */
package com.application.aware.safetylink.screens.main.tabs.emergency;

/**
 * Members injector for TabEmergencyFragment's fields.
 */
public final class TabEmergencyFragment_MembersInjector {

    private TabEmergencyFragment_MembersInjector() {
    }

    public static void injectMPresenter(TabEmergencyFragment instance, TabEmergencyPresenter presenter) {
        instance.mPresenter = presenter;
    }
}
