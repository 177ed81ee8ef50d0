package com.application.aware.safetylink.screens.auth;

import com.application.aware.safetylink.screens.preferences.user.ProfileFragment;

/**
 * User info page of the auth chain: the profile form, which here moves on to the next page once
 * the profile is saved.
 */
public class AuthChainProfileFragment extends ProfileFragment {

    @Override
    protected void onProfileSaved() {
        AuthChainActivity activity = (AuthChainActivity) requireActivity();
        activity.authChainNavigationController.navigateNext(activity);
    }
}
