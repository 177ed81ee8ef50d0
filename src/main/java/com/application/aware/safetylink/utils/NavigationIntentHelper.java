package com.application.aware.safetylink.utils;

import javax.inject.Inject;

/**
 * Navigation helper injected into the login and preferences screens. It holds no state, so any
 * instance serves.
 */
public class NavigationIntentHelper {

    @Inject
    public NavigationIntentHelper() {
    }
}
