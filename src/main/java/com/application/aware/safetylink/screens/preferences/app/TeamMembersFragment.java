package com.application.aware.safetylink.screens.preferences.app;

import com.application.aware.safetylink.screens.preferences.TextPreferenceFragment;
import com.lanneza.android.lanneza.R;

/**
 * The hidden credits screen, opened by holding the app logo on the settings list.
 */
public class TeamMembersFragment extends TextPreferenceFragment {

    @Override
    protected CharSequence getText() {
        return getString(R.string.team_members_text);
    }
}
