package com.application.aware.safetylink.screens.main;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.application.aware.safetylink.screens.base.PermissionsCheckFragment;

/**
 * Base for screens shown through NavigationControllerActivity, or pushed onto another screen's
 * back stack.
 */
public class NavigationControllerBaseFragment extends PermissionsCheckFragment {

    /**
     * Pops this screen when it was pushed onto a back stack; otherwise it is the only screen of
     * its activity, which finishes.
     */
    protected void navigateBack() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            activity.finish();
        }
    }
}
