/*
 * Supplies the what's-new string resource as the text that TextPreferenceFragment displays.
 */
package com.application.aware.safetylink.screens.preferences.news;

import com.application.aware.safetylink.screens.preferences.TextPreferenceFragment;
import com.lanneza.android.lanneza.R;

/**
 * What this version of the app brings.
 */
public class WhatsNewFragment extends TextPreferenceFragment {

    /**
     * Resolved from resources each time it is asked for.
     */
    @Override
    protected CharSequence getText() {
        return getString(R.string.whats_new_text);
    }
}
