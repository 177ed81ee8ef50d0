package com.application.aware.safetylink.screens.preferences.user;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.data.repository.ProfileRepository;
import com.application.aware.safetylink.screens.auth.AuthChainNavigationController;
import com.application.aware.safetylink.screens.base.BaseWebViewFragment;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * A web page inside the auth chain. When the page reports completion (result=save) the chain
 * moves on to its next page. Subclasses give the URL.
 */
public abstract class AuthChainWebViewFragment extends BaseWebViewFragment {

    @Inject
    protected AuthChainNavigationController authChainNavigationController;

    @Inject
    @Named("user_data")
    protected SharedPreferences mSharedPreferences;

    @Inject
    protected ProfileRepository mProfileRepository;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApp) requireActivity().getApplication()).getInjector().getActivityComponent(this).inject(this);
    }

    @Override
    public void onPageComplete() {
        // Several resources of one page may carry result=save; only the first moves on.
        if (getActivity() != null && !getActivity().isFinishing()) {
            authChainNavigationController.navigateNext(getActivity());
        }
    }
}
