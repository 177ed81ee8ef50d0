package com.application.aware.safetylink.screens.auth;

import com.application.aware.safetylink.screens.preferences.escalation.EscalationsFragment;

/**
 * Escalation contacts page of the auth chain: the settings editor, which here moves on to the next
 * page once the contacts are saved. Its fields are injected by EscalationsFragment.
 */
public class AuthChainEscalationsFragment extends EscalationsFragment {

    @Override
    public void navigateNext() {
        if (getActivity() != null) {
            authChainNavigationController.navigateNext(getActivity());
        }
    }
}
