package com.application.aware.safetylink.screens.preferences.help;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.application.aware.safetylink.screens.base.ToolBarActivity;
import com.lanneza.android.lanneza.R;

/**
 * Shows the help page with a toolbar (up arrow and the page's refresh icon). The "use_default"
 * extra is handed to HelpFragment as its argument of the same name.
 */
public class HelpActivity extends ToolBarActivity {

    private static final String FRAGMENT_TAG = "help";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The toolbar must be in place before ToolBarActivity looks it up. The layout is the auth
        // chain's: toolbar with refresh icon over one fragment container.
        setContentView(R.layout.activity_authchain);
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        setToolbarTitle(R.string.help_screen_name);
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            HelpFragment fragment = new HelpFragment();
            Bundle arguments = new Bundle();
            arguments.putBoolean(HelpFragment.USE_DEFAULT, getIntent().getBooleanExtra(HelpFragment.USE_DEFAULT, false));
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
