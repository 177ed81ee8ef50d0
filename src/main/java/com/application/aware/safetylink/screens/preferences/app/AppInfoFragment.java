package com.application.aware.safetylink.screens.preferences.app;

import android.os.Build;

import com.application.aware.safetylink.core.common.Utilities;
import com.application.aware.safetylink.screens.preferences.TextPreferenceFragment;
import com.lanneza.android.lanneza.R;

/**
 * The app's name and version, with the Android release and the device it runs on.
 */
public class AppInfoFragment extends TextPreferenceFragment {

    @Override
    protected CharSequence getText() {
        return getString(R.string.app_info_text, getString(R.string.app_name),
                Utilities.getApplicationVersion(requireContext()), Build.VERSION.RELEASE,
                Build.BRAND + " " + Build.MODEL);
    }
}
