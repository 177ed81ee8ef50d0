package com.application.aware.safetylink.screens.auth;

import com.application.aware.safetylink.screens.preferences.user.AuthChainWebViewFragment;
import com.lanneza.android.lanneza.R;

/**
 * User info page of the auth chain: the platform's profile form, shown in the web view. Saving it
 * (a page loaded with result=save) opens the next page.
 */
public class AuthChainProfileFragment extends AuthChainWebViewFragment {

    public AuthChainProfileFragment() {
        // The toolbar's refresh icon reloads the help page, which has no place here.
        setRefreshIconRequired(false);
    }

    /**
     * The profile page of the platform the user signed in to. The login always stores the
     * platform before the chain starts.
     */
    @Override
    public String getUrl() {
        return mSharedPreferences.getString("platform", "") + getString(R.string.auth_chain_profile_path);
    }
}
