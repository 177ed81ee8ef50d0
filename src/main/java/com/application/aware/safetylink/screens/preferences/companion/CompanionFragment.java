package com.application.aware.safetylink.screens.preferences.companion;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.application.aware.safetylink.ioc.modules.AppModule;
import com.application.aware.safetylink.screens.base.ToolBarTitleUpdateListener;
import com.application.aware.safetylink.screens.preferences.RefreshableItemClickListener;
import com.application.aware.safetylink.screens.preferences.TextPreferenceFragment;
import com.lanneza.android.lanneza.R;

/**
 * The SL Companion band paired with the app. "Find device" asks the host (a
 * RefreshableItemClickListener) to open the device scan, which stores the chosen band.
 */
public class CompanionFragment extends TextPreferenceFragment {

    /** user_data keys of the chosen band. */
    public static final String COMPANION_DEVICE_NAME = "companion_device_name";
    public static final String COMPANION_DEVICE_ADDRESS = "companion_device_address";

    @Override
    protected CharSequence getText() {
        final SharedPreferences preferences = requireContext().getSharedPreferences(AppModule.USER_DATA, Context.MODE_PRIVATE);
        final String address = preferences.getString(COMPANION_DEVICE_ADDRESS, null);
        if (address == null) {
            return getString(R.string.companion_no_device);
        }
        return getString(R.string.companion_device, preferences.getString(COMPANION_DEVICE_NAME, ""), address);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showAction(R.string.companion_find_device, v -> {
            if (getActivity() instanceof RefreshableItemClickListener) {
                ((RefreshableItemClickListener) getActivity()).onItemClick();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the scan: the title and the chosen band may have changed.
        if (getActivity() instanceof ToolBarTitleUpdateListener) {
            ((ToolBarTitleUpdateListener) getActivity()).setToolbarTitle(R.string.companion_main_title);
        }
        mText.setText(getText());
    }
}
