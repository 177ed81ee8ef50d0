/*
 * Pairs the emergency tab's bottom-bar view and tag with its content, a new TabEmergencyFragment.
 */
package com.application.aware.safetylink.screens.main.tabs;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.application.aware.safetylink.screens.main.tabs.emergency.TabEmergencyFragment;

/**
 * The emergency tab: sending and cancelling an emergency.
 */
public class EmergencyTabPage extends TabPage {

    public EmergencyTabPage(final View tabView, final String tag) {
        super(tabView, tag);
    }

    @Override
    public Fragment createFragment() {
        // Each call builds a new fragment; since isFullScreen stays false, the timer and comment
        // panels remain visible.
        return new TabEmergencyFragment();
    }
}
