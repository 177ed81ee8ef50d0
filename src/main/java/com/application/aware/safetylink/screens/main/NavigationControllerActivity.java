package com.application.aware.safetylink.screens.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.application.aware.safetylink.screens.base.BaseActivity;
import com.lanneza.android.lanneza.R;

/**
 * Shows one fragment, named by the intent, full screen. The fragment ends the screen itself (see
 * NavigationControllerBaseFragment.navigateBack) and may set the activity's result first.
 */
public class NavigationControllerActivity extends BaseActivity {

    private static final String EXTRA_FRAGMENT = "fragment_class";
    private static final String EXTRA_ARGUMENTS = "fragment_arguments";

    /**
     * arguments, which may be null, become the fragment's arguments.
     */
    public static Intent getIntentToShowFragment(Context context, Class<? extends Fragment> fragment,
                                                 @Nullable Bundle arguments) {
        return new Intent(context, NavigationControllerActivity.class)
                .putExtra(EXTRA_FRAGMENT, fragment.getName())
                .putExtra(EXTRA_ARGUMENTS, arguments);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_controller);
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra(EXTRA_FRAGMENT));
            fragment.setArguments(getIntent().getBundleExtra(EXTRA_ARGUMENTS));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }
}
