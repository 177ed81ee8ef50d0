/*
 * Writes MonitorCenterState's two dependency fields from outside the class, one static method per
 * field; each call overwrites that field on an already built instance, so the instance must exist
 * before either call.
 */
package com.application.aware.safetylink.core.mon;

import com.application.aware.safetylink.core.mon.timerstate.TimerStateMonitorFactory;
import com.application.aware.safetylink.screens.main.tabs.TabPageFactory;

/**
 * Members injector for MonitorCenterState's fields.
 */
public final class MonitorCenterState_MembersInjector {

    /**
     * Private, since the class holds only static methods and is never instantiated.
     */
    private MonitorCenterState_MembersInjector() {
    }

    public static void injectMTimerStateMonitorFactory(MonitorCenterState instance, TimerStateMonitorFactory factory) {
        instance.mTimerStateMonitorFactory = factory;
    }

    public static void injectMTabPageFactory(MonitorCenterState instance, TabPageFactory tabPageFactory) {
        instance.mTabPageFactory = tabPageFactory;
    }
}
