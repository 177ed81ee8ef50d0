package com.application.aware.safetylink.screens.preferences.privacy_policy;

import com.application.aware.safetylink.screens.base.BaseWebViewFragment;
import com.lanneza.android.lanneza.R;

/**
 * The privacy policy web page.
 */
public class PrivacyFragment extends BaseWebViewFragment {

    public PrivacyFragment() {
        // The toolbar's refresh icon reloads the help page, which has no place here.
        setRefreshIconRequired(false);
    }

    @Override
    public String getUrl() {
        return getString(R.string.privacy_policy_url);
    }
}
