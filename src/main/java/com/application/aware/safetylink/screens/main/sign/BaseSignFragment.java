package com.application.aware.safetylink.screens.main.sign;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.data.repository.ProfileRepository;
import com.application.aware.safetylink.screens.location.ManualLocationFragment;
import com.application.aware.safetylink.screens.main.NavigationControllerActivity;
import com.application.aware.safetylink.screens.main.NavigationControllerBaseFragment;
import com.lanneza.android.lanneza.R;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Common part of the sign-on and sign-off screens: injection, the presenter's lifetime (bound from
 * onCreate to onDestroy, like the screens' broadcast receivers), the manual location picker and
 * the progress and snackbar parts of SignView.
 */
public abstract class BaseSignFragment extends NavigationControllerBaseFragment implements SignView {

    /**
     * Request code of the location picker; the subclasses read its "locationAdded" result.
     */
    static final int REQ_CHOOSE_LOCATION = 1;

    @Inject
    SignPresenter signPresenter;

    @Inject
    @Named("user_data")
    SharedPreferences userSharedPreferences;

    @Inject
    ConfigurationRepository configurationRepository;

    @Inject
    ProfileRepository profileRepository;

    /**
     * The manual location shown on the screen. Sending reads UserOptions.MANUAL_LOCATION instead,
     * which the location picker stores.
     */
    String manualLocation;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApp) requireActivity().getApplication()).getInjector()
                .getActivityComponent(this)
                .inject(this);
        signPresenter.bind(this);
    }

    @Override
    public void onDestroyView() {
        signPresenter.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        signPresenter.unbind();
        super.onDestroy();
    }

    /**
     * See SignPresenter.init.
     */
    protected Bundle init(Boolean flag) {
        return signPresenter.init(flag);
    }

    /**
     * Opens the manual location picker, starting from the location shown.
     */
    protected void chooseLocation(String current) {
        Bundle data = new Bundle();
        data.putString("location", current);
        startActivityForResult(NavigationControllerActivity.getIntentToShowFragment(requireContext(),
                ManualLocationFragment.class, data), REQ_CHOOSE_LOCATION);
    }

    @Override
    public void closeSignScreen() {
        navigateBack();
    }

    @Override
    public void showSnackBarNotification(String message) {
        // The presenter may call from a timer thread; tryToDisplaySnackBar posts to the UI thread.
        if (isAdded()) {
            tryToDisplaySnackBar(message, getResources().getDimension(R.dimen.sign_screen_bottom_snackbar_padding));
        }
    }

    @Override
    public void showLoading() {
        toggleProgress(true);
    }

    @Override
    public void cancelLoading() {
        toggleProgress(false);
    }
}
