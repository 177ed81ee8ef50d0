package com.application.aware.safetylink.screens.base;

import com.application.aware.safetylink.utils.AppBridge;

/**
 * Members injector for BaseActivity's fields, used for every activity.
 */
public final class BaseActivity_MembersInjector {

    private BaseActivity_MembersInjector() {
    }

    public static void injectAppBridge(BaseActivity instance, AppBridge appBridge) {
        instance.appBridge = appBridge;
    }
}
