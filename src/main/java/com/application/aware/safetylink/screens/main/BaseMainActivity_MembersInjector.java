/*
 * Static setters that assign injected dependencies directly to BaseMainActivity's fields. Each
 * method writes exactly one field and does nothing else, so the calls can come in any order and a
 * repeated call simply overwrites the earlier value.
 */
package com.application.aware.safetylink.screens.main;

import com.application.aware.safetylink.analytics.Analytics;
import com.application.aware.safetylink.screens.main.tabs.TabBottomType;
import com.application.aware.safetylink.screens.main.tabs.TabPageFactory;

import java.util.List;

/**
 * Members injector for BaseMainActivity's fields, used by MainActivity_MembersInjector.
 */
public final class BaseMainActivity_MembersInjector {

    private BaseMainActivity_MembersInjector() {
    }

    public static void injectMTabPageFactory(BaseMainActivity instance, TabPageFactory mTabPageFactory) {
        instance.mTabPageFactory = mTabPageFactory;
    }

    /**
     * The list reference itself is stored, so later changes made through the caller's list show up
     * in the activity.
     */
    public static void injectMTabBottomTypes(BaseMainActivity instance, List<TabBottomType> mTabBottomTypes) {
        instance.mTabBottomTypes = mTabBottomTypes;
    }

    public static void injectMPresenter(BaseMainActivity instance, MainPresenter mPresenter) {
        instance.mPresenter = mPresenter;
    }

    public static void injectMAnalytics(BaseMainActivity instance, Analytics mAnalytics) {
        instance.mAnalytics = mAnalytics;
    }
}
