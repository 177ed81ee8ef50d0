package com.application.aware.safetylink.screens.main.tabs;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * One tab of the main screen: the view shown in the bottom bar and the content shown while the tab
 * is selected.
 */
public abstract class TabPage {

    private final View mTabView;
    private final String mTag;

    protected TabPage(final View tabView, final String tag) {
        mTabView = tabView;
        mTag = tag;
    }

    public View getTabView() {
        return mTabView;
    }

    /**
     * The fragment tag of this tab's content.
     */
    public String getTag() {
        return mTag;
    }

    /**
     * A new content fragment for this tab, or null when the tab shows only the timer and comment
     * panels.
     */
    public abstract Fragment createFragment();

    /**
     * Whether the content takes the place of the timer and comment panels.
     */
    public boolean isFullScreen() {
        return false;
    }
}
