/*
 * Base activity that locks screens to portrait, injects dependencies, syncs the app theme, and
 * shows a "disabled" alert while the bridge's flowable reports the asset as disabled. The
 * subscription is held only between onStart and onStop, so emissions while the activity is stopped
 * are not observed. onDestroy closes the alert and releases the injector component unless the
 * activity is only being recreated for a configuration change.
 */
package com.application.aware.safetylink.screens.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.core.common.ViewUtils;
import com.application.aware.safetylink.utils.AppBridge;
import com.application.aware.safetylink.utils.AppThemeDelegate;
import com.application.aware.safetylink.utils.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.lanneza.android.lanneza.R;

import io.reactivex.rxjava3.disposables.Disposable;

import javax.inject.Inject;

public class BaseActivity extends AppCompatActivity {

    @Inject
    AppBridge appBridge;

    private AlertDialog disabledAlert;
    private Disposable disposable;

    private boolean mIsInForeground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MyApp) getApplication()).getInjector().getActivityComponent(this).inject(this);

        final AppThemeDelegate appThemeDelegate = new AppThemeDelegate();
        appThemeDelegate.syncTheme();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsInForeground = true;
        // The null check keeps a second subscription from being added if onStart runs again while
        // one is held.
        if (disposable == null) {
            disposable = appBridge.getDisabledAssetFlowable()
                    .subscribe(isDisabled -> runOnUiThread(() -> handleAssetDisabled(isDisabled)));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsInForeground = false;
        if (disposable != null) {
            disposable.dispose();
            // Clearing the field lets the next onStart subscribe again.
            disposable = null;
        }
    }

    @Override
    protected void onDestroy() {
        Utils.dismissDialogs(disabledAlert);
        super.onDestroy();
        // During a configuration change the component is kept so the recreated activity can reuse
        // it.
        if (!this.isChangingConfigurations()) {
            ((MyApp) this.getApplication()).getInjector().releaseComponent(this.getClass());
        }
    }

    public void tryToDisplaySnackBar(final String text, final float heightPadding) {
        // The flag is true only between onStart and onStop, so a snackbar requested while stopped
        // is dropped.
        if (mIsInForeground) {
            ViewUtils.snackBarWithPadding(this, findViewById(android.R.id.content), text, Snackbar.LENGTH_SHORT,
                    heightPadding).show();
        }
    }

    private void handleAssetDisabled(boolean isDisabled) {
        if (isDisabled) {
            // Repeated true emissions reuse the open alert instead of stacking new ones; the
            // dismiss listener resets the field so a later true emission builds a fresh dialog.
            if (disabledAlert == null) {
                disabledAlert = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                        .setTitle(R.string.disabled)
                        .setMessage(R.string.disabled_message)
                        .setPositiveButton(R.string.select_dialog_ok, (dialogInterface, i) -> dialogInterface.dismiss())
                        .setOnDismissListener(dialogInterface -> disabledAlert = null)
                        .create();
                disabledAlert.show();
                // The message view exists only after show(), which is why the font is applied
                // afterwards.
                TextView messageView = disabledAlert.findViewById(android.R.id.message);
                if (messageView != null) {
                    messageView.setTypeface(ResourcesCompat.getFont(disabledAlert.getContext(), R.font.hn_for_telus));
                }
            }
        } else {
            Utils.dismissDialogs(disabledAlert);
        }
    }

}
