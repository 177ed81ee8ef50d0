package com.application.aware.safetylink.screens.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanneza.android.lanneza.R;

/**
 * A toolbar over one fragment. Subclasses name the fragment, its arguments and the toolbar title.
 */
public abstract class SingleFragmentActivity extends ToolBarActivity {

    /**
     * The toolbar title's string resource, handed to setToolbarTitle(int).
     */
    protected abstract int installToolbarTitle();

    protected abstract Fragment getFragment();

    /**
     * The fragment's arguments; none by default.
     */
    protected Bundle getFragmentArguments() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The toolbar must be in place before ToolBarActivity looks it up.
        setContentView(R.layout.activity_authchain);
        super.onCreate(savedInstanceState);
        setToolbarTitle(installToolbarTitle());
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Fragment fragment = getFragment();
            fragment.setArguments(getFragmentArguments());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }
}
