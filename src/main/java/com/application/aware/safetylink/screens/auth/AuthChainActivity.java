/*
 * Hosts one step of an authentication chain: terms of use, user info or escalation contacts,
 * chosen by the page-type extra. The injected navigation controller supplies the current page,
 * which drives both the toolbar title and the back behaviour. Back on escalation contacts restarts
 * the chain from a copy. Back on the other two pages logs out, clearing stored credentials unless
 * remember-me is set.
 */
package com.application.aware.safetylink.screens.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.screens.base.ToolBarActivity;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.lanneza.android.lanneza.R;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Named;

public class AuthChainActivity extends ToolBarActivity {

    private static final String PAGE_TYPE = "auth_chain_page_type";
    private static final String FRAGMENT_TAG = "fragment";
    private static final String TERMS_OF_USE_SCREEN_NAME = "Carrier Terms Of Use";

    @Inject
    @Named("user_data")
    SharedPreferences mSharedPreferences;

    @Inject
    AuthChainNavigationController authChainNavigationController;


    /**
     * pageType must be one of "TERM_OF_USE", "USER_INFO" or "ESCALATION_CONTACTS"; any other value
     * leaves the container empty.
     */
    public static Intent newInstance(Context context, @NonNull final String pageType) {
        Intent intent = new Intent(context, AuthChainActivity.class);
        intent.putExtra(AuthChainActivity.PAGE_TYPE, pageType);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.configureStatusBarColor(R.color.blue_gray_button);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the layout is already in place when
        // the base class's onCreate runs.
        setContentView(R.layout.activity_authchain);
        super.onCreate(savedInstanceState);
        ((MyApp) this.getApplication()).getInjector().getActivityComponent(this).inject(this);
        // Injection above must come first, since getAuthTitle reads the injected navigation
        // controller.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            setToolbarTitle(getAuthTitle());
        }
        // After recreation the fragment manager restores the fragment by tag, so the page-type
        // switch is skipped and the existing fragment is committed again.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);

        if (fragment == null) {
            switch (getIntent().getStringExtra(PAGE_TYPE)) {
                case "TERM_OF_USE":
                    fragment = new AuthChainTermOfUseFragment();
                    break;
                case "USER_INFO":
                    fragment = new AuthChainProfileFragment();
                    break;
                case "ESCALATION_CONTACTS":
                    fragment = new AuthChainEscalationsFragment();
                    break;
            }
        }
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, FRAGMENT_TAG).commit();
        }
    }

    /**
     * Marks the user as logged out, writes asynchronously with apply, then navigates to the start
     * page. For example, with REMEMBER_ME false or absent, the login, password, call-sign flag and
     * the REMEMBER_ME key are all removed; with it true, they are kept.
     */
    public void logout() {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean(UserOptions.IS_LOGGED_IN, false);
        mEditor.putBoolean(UserOptions.IS_LOGGED_OUT, true);
        if (!mSharedPreferences.getBoolean(UserOptions.REMEMBER_ME, false)) {
            mEditor.remove(UserOptions.REMEMBER_ME);
            mEditor.remove(UserOptions.IS_CALL_SIGN);
            mEditor.remove(UserOptions.USER_LOGIN);
            mEditor.remove(UserOptions.USER_PASSWORD);
        }
        mEditor.apply();
        authChainNavigationController.navigateToStartPage(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is routed through the same back handling as the system back
        // button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Escalation contacts restarts the chain from a copy of the controller's current chain,
        // user info and terms of use log out, and any other page uses the default back behaviour.
        switch (authChainNavigationController.getCurrentPage(this)) {
            case ESCALATION_CONTACTS:
                ArrayList pageChain = new ArrayList<>(authChainNavigationController.getNavigationChain(this));
                authChainNavigationController.startNavigationChain(this, pageChain);
                break;
            case USER_INFO:
            case TERM_OF_USE:
                logout();
                break;
            default:
                super.onBackPressed();
        }
    }

    /**
     * Returns null when the current page is none of the three chain pages.
     */
    private String getAuthTitle() {
        switch (authChainNavigationController.getCurrentPage(this)) {
            case TERM_OF_USE:
                return getString(R.string.terms_of_use);
            case USER_INFO:
                return getString(R.string.user_info_screen_name);
            case ESCALATION_CONTACTS:
                return getString(R.string.escalation_contacts_screen_name);
        }
        return null;
    }



}
