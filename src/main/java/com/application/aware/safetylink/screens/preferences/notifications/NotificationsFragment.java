/*
 * Shows the notifications explanation and adds one action that opens this app's system
 * notification settings. The intent depends on the Android version, and a device without a
 * matching screen only logs a warning.
 */
package com.application.aware.safetylink.screens.preferences.notifications;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.application.aware.safetylink.screens.preferences.TextPreferenceFragment;
import com.lanneza.android.lanneza.R;

import timber.log.Timber;

/**
 * Explains the app's notifications and opens the system screen where they are turned on or off.
 */
public class NotificationsFragment extends TextPreferenceFragment {

    @Override
    protected CharSequence getText() {
        return getString(R.string.notifications_text);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The action is added once the base class has built the view.
        showAction(R.string.notifications_open_settings, v -> openNotificationSettings());
    }

    private void openNotificationSettings() {
        final String packageName = requireContext().getPackageName();
        final Intent intent;
        // Android 8.0 (API 26) and later have a per-app notification screen keyed by package name.
        // Older versions fall back to the app's details page, addressed with a package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "No notification settings screen");
        }
    }
}
