package com.application.aware.safetylink.screens.auth;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.screens.base.BaseActivity;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.lanneza.android.lanneza.R;
import com.orm.util.Crypto;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Launcher screen. It hosts LoginFragment and hands it the stored login, the decrypted password
 * and the remember-me, logged-out and call-sign flags, so a remembered user is signed in again.
 */
public class LoginActivity extends BaseActivity {

    private static final String FRAGMENT_TAG = "login";

    @Inject
    @Named("user_data")
    SharedPreferences mSharedPreferences;

    @Inject
    Crypto mCrypto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ((MyApp) getApplication()).getInjector().getActivityComponent(this).inject(this);
        // After recreation the fragment manager restores the fragment with its arguments.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            LoginFragment fragment = new LoginFragment();
            fragment.setArguments(getLoginArguments());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, FRAGMENT_TAG).commit();
        }
    }

    /**
     * The password is stored encrypted, and only for email logins; it is null when none is stored
     * or it cannot be decrypted.
     */
    private Bundle getLoginArguments() {
        Bundle arguments = new Bundle();
        arguments.putBoolean(LoginFragment.REMEMBER_ME, mSharedPreferences.getBoolean(UserOptions.REMEMBER_ME, false));
        arguments.putBoolean(LoginFragment.LOGGED_OUT, mSharedPreferences.getBoolean(UserOptions.IS_LOGGED_OUT, false));
        arguments.putString(LoginFragment.USER_LOGIN_KEY, mSharedPreferences.getString(UserOptions.USER_LOGIN, null));
        arguments.putString(LoginFragment.USER_PASSWORD_KEY,
                mCrypto.decrypt(mSharedPreferences.getString(UserOptions.USER_PASSWORD, null)));
        arguments.putBoolean(LoginFragment.IS_CALL_SIGN, mSharedPreferences.getBoolean(UserOptions.IS_CALL_SIGN, false));
        return arguments;
    }
}
