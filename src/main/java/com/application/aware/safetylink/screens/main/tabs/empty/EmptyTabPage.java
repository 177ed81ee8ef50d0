package com.application.aware.safetylink.screens.main.tabs.empty;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.application.aware.safetylink.screens.main.tabs.TabPage;

/**
 * A spacer in the bottom bar: no label and no content.
 */
public class EmptyTabPage extends TabPage {

    public EmptyTabPage(final View tabView, final String tag) {
        super(tabView, tag);
    }

    @Override
    public Fragment createFragment() {
        return null;
    }
}
