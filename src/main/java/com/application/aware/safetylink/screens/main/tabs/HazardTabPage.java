/*
 * Pairs the hazard tab's bottom-bar view and tag with its content, a new TabHazardFragment.
 */
package com.application.aware.safetylink.screens.main.tabs;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.application.aware.safetylink.screens.main.tabs.hazard.TabHazardFragment;

/**
 * The hazard tab: starting and cancelling a hazard timer.
 */
public class HazardTabPage extends TabPage {

    public HazardTabPage(final View tabView, final String tag) {
        super(tabView, tag);
    }

    @Override
    public Fragment createFragment() {
        // Each call builds a new fragment; since isFullScreen stays false, the timer and comment
        // panels remain visible.
        return new TabHazardFragment();
    }
}
