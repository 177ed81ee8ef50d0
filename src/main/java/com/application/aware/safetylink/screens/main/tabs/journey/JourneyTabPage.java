package com.application.aware.safetylink.screens.main.tabs.journey;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.application.aware.safetylink.screens.main.tabs.TabPage;

/**
 * The journey tab: the list of journey forms, which needs the whole screen for its web page.
 */
public class JourneyTabPage extends TabPage {

    public JourneyTabPage(final View tabView, final String tag) {
        super(tabView, tag);
    }

    @Override
    public Fragment createFragment() {
        return new TabJourneyFragment();
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
