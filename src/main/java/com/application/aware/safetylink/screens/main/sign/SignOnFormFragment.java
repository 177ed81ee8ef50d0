package com.application.aware.safetylink.screens.main.sign;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.data.models.Communication;
import com.application.aware.safetylink.data.models.Configuration;
import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.screens.base.BaseWebViewFragment;
import com.application.aware.safetylink.utils.configuration.UserOptions;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The sign-on or sign-off web form, loaded from the "url" argument. The user stays on the form
 * (back and Up are ignored) until the page reports completion with result=save, which finishes
 * the activity with RESULT_OK, or until the page fails to load, which lets the user go back.
 */
public class SignOnFormFragment extends BaseWebViewFragment {

    @Inject
    @Named("user_data")
    SharedPreferences mSharedPreferences;

    @Inject
    ConfigurationRepository configRepo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApp) requireActivity().getApplication()).getInjector()
                .getActivityComponent(this)
                .inject(this);
        // The toolbar's refresh icon reloads the help page, which has no place on a form.
        setRefreshIconRequired(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBackEnabled(false);
    }

    @Override
    public String getUrl() {
        String url = getArguments() != null ? getArguments().getString(SignOnFormActivity.URL) : null;
        return url != null ? url : getUrlDefault();
    }

    /**
     * The signed-in user's configured sign-on form, or "" when there is none.
     */
    @Override
    public String getUrlDefault() {
        Configuration configuration = configRepo.getUserConfig(mSharedPreferences.getString(UserOptions.USER_LOGIN, ""));
        Communication communication = configuration != null ? configuration.getCommunication() : null;
        return communication != null && communication.getSignOnURL() != null ? communication.getSignOnURL() : "";
    }

    @Override
    public void onPageComplete() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    protected void receivedError(WebResourceRequest request) {
        if (request.isForMainFrame()) {
            setBackEnabled(true);
        }
    }

    @Override
    protected void receivedHttpError(WebResourceRequest request, WebResourceResponse response) {
        if (request.isForMainFrame()) {
            setBackEnabled(true);
        }
    }

    private void setBackEnabled(boolean enabled) {
        if (getActivity() instanceof SignOnFormActivity) {
            ((SignOnFormActivity) getActivity()).setHomeButtonEnabled(enabled);
        }
    }
}
