/*
 * Pairs the assist tab's bottom-bar view and tag with its content, a new TabAssistFragment.
 */
package com.application.aware.safetylink.screens.main.tabs.assist;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.application.aware.safetylink.screens.main.tabs.TabPage;

/**
 * The assist tab: asking for and cancelling assistance.
 */
public class AssistTabPage extends TabPage {

    public AssistTabPage(final View tabView, final String tag) {
        super(tabView, tag);
    }

    @Override
    public Fragment createFragment() {
        // Each call builds a new fragment; since isFullScreen stays false, the timer and comment
        // panels remain visible.
        return new TabAssistFragment();
    }
}
