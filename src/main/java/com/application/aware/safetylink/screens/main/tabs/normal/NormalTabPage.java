package com.application.aware.safetylink.screens.main.tabs.normal;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.application.aware.safetylink.screens.main.tabs.TabPage;

/**
 * The normal (monitoring on) tab. It has no content of its own: the timer panel and the comment
 * panel are its content.
 */
public class NormalTabPage extends TabPage {

    public NormalTabPage(final View tabView, final String tag) {
        super(tabView, tag);
    }

    @Override
    public Fragment createFragment() {
        return null;
    }
}
