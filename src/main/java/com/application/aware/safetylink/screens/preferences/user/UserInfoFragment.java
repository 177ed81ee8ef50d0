package com.application.aware.safetylink.screens.preferences.user;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.data.repository.ProfileRepository;
import com.application.aware.safetylink.screens.base.BaseWebViewFragment;
import com.lanneza.android.lanneza.R;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The platform's own user-info page (the one the auth chain shows) in a web view, outside the
 * chain. Once the page reports the profile saved (result=save), the screen closes. Its fields are
 * filled by UserInfoFragment_MembersInjector.
 */
public class UserInfoFragment extends BaseWebViewFragment {

    @Inject
    @Named("user_data")
    SharedPreferences mSharedPreferences;

    @Inject
    ConfigurationRepository configRepo;

    @Inject
    ProfileRepository mProfileRepository;

    private boolean mClosing;

    public UserInfoFragment() {
        // The toolbar's refresh icon reloads the help page, which has no place here.
        setRefreshIconRequired(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApp) requireActivity().getApplication()).getInjector().getActivityComponent(this).inject(this);
    }

    @Override
    public String getUrl() {
        return mSharedPreferences.getString("platform", getString(R.string.default_platform))
                + getString(R.string.auth_chain_profile_path);
    }

    @Override
    public void onPageComplete() {
        // Several resources of one page may carry result=save; only the first closes the screen.
        if (isResumed() && !mClosing) {
            mClosing = true;
            getParentFragmentManager().popBackStack();
        }
    }
}
