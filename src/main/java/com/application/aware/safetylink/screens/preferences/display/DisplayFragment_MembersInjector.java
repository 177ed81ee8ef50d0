/*
 * Static setter that assigns a DisplayPresenter to a DisplayFragment's presenter field; the class
 * cannot be instantiated.
 */
package com.application.aware.safetylink.screens.preferences.display;

/**
 * Members injector for DisplayFragment's fields.
 */
public final class DisplayFragment_MembersInjector {

    private DisplayFragment_MembersInjector() {
    }

    public static void injectPresenter(DisplayFragment instance, DisplayPresenter presenter) {
        instance.presenter = presenter;
    }
}
