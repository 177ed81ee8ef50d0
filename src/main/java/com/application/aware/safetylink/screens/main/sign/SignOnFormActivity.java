/*
 * Hosts SignOnFormFragment in a single-fragment activity with a title-less purple action bar whose
 * home arrow acts as back. The fragment's arguments carry the launching intent's action and its
 * "url" extra under ACTION and URL, which is how SignOffFragment passes the formatted sign-off
 * URL. setHomeButtonEnabled lets the hosted content hide the up arrow and, through
 * backButtonEnabled, turn back presses into no-ops.
 */
package com.application.aware.safetylink.screens.main.sign;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.application.aware.safetylink.screens.base.SingleFragmentActivity;
import com.lanneza.android.lanneza.R;

public class SignOnFormActivity extends SingleFragmentActivity {

    public static final String ACTION = "action";
    /**
     * SignOffFragment starts this activity with this request code and matches the same code in
     * onActivityResult.
     */
    public static final int OPEN_FORM_REQUEST_CODE = 2;
    public static final String URL = "url";

    private ActionBar actionBar;
    private boolean backButtonEnabled = true;

    @Override
    protected int installToolbarTitle() {
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        configureStatusBarColor(R.color.colorPrimaryDark);
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.purple_color)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow goes through onBackPressed, so the backButtonEnabled check
                // applies to it as well.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (backButtonEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    public void setToolbarTitle(int resId) {
        // The resource id is ignored, so the toolbar title is always an empty string.
        super.setToolbarTitle("");
    }

    @Override
    protected Fragment getFragment() {
        return new SignOnFormFragment();
    }

    @Override
    protected Bundle getFragmentArguments() {
        Bundle bundle = new Bundle();

        bundle.putString(ACTION, getIntent().getAction());
        bundle.putString(URL, getIntent().getStringExtra(URL));
        return bundle;
    }

    public void setHomeButtonEnabled(boolean enabled) {
        // When false, this blocks both the hardware back key and the up arrow until it is set to
        // true again.
        backButtonEnabled = enabled;
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(enabled);
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

}
