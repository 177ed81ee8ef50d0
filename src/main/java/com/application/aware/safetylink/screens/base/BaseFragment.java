/*
 * Base fragment with helpers for toasts, snackbars, a shared non-cancelable progress dialog and a
 * single selectable-preference dialog. Each helper first checks that an activity is attached;
 * toasts and snackbars also need the fragment to be resumed, and the progress dialog needs the
 * activity not to be finishing. Display work is posted with runOnUiThread so callers on background
 * threads can use these helpers, and onDestroy cancels the progress dialog so it does not outlive
 * the fragment.
 */
package com.application.aware.safetylink.screens.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.application.aware.safetylink.core.common.Utilities;
import com.application.aware.safetylink.core.common.ViewUtils;
import com.application.aware.safetylink.screens.preferences.SelectablePreferenceDialog;
import com.application.aware.safetylink.utils.Utils;
import com.application.aware.safetylink.widgets.ColoredProgressDialog;
import com.google.android.material.snackbar.Snackbar;
import com.lanneza.android.lanneza.R;

public class BaseFragment extends Fragment {

    protected ProgressDialog mProgressDialog;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        cancelProgressDialog();
        super.onDestroy();
    }

    public final boolean isChangingConfigurations() {
        final Activity activity = getActivity();
        // Returns false when detached, because there is no activity to ask.
        return activity != null && activity.isChangingConfigurations();
    }

    public void tryToDisplayToast(final String text, final boolean center) {
        // The resumed check runs on the calling thread, before the work is posted.
        if (isResumed() && getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // center picks the screen-centered toast helper; otherwise a default toast is
                // shown.
                if (center) {
                    Utilities.screenCenteredToast(getActivity(), text, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void tryToDisplaySnackBar(final String text, final float heightPadding) {
        if (isResumed() && getActivity() != null) {
            getActivity().runOnUiThread(() -> ViewUtils
                    .snackBarWithPadding(getActivity(), getActivity().findViewById(android.R.id.content), text,
                            Snackbar.LENGTH_SHORT, heightPadding).show());
        }
    }

    protected void cancelProgressDialog() {
        Utils.cancelDialogs(mProgressDialog);
    }

    protected void showSelectablePreferenceDialog(final SelectablePreferenceDialog dialog) {
        if (getActivity() != null) {
            final FragmentManager fm = getActivity().getSupportFragmentManager();
            // The tag lookup stops a second dialog opening while one is already added;
            // executePendingTransactions commits the show at once, so an immediate second call
            // finds the tag.
            if (fm.findFragmentByTag(SelectablePreferenceDialog.TAG) == null) {
                dialog.show(fm, SelectablePreferenceDialog.TAG);
                fm.executePendingTransactions();
            }
        }
    }

    /**
     * Pass value true for showing, false in case of hiding progress dialog
     *
     * @param show
     */
    public void toggleProgress(boolean show) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(() -> {
                // The dialog is created lazily on first use and reused for every later show or
                // hide; setCancelable(false) means the user cannot close it with back.
                if (mProgressDialog == null) {
                    mProgressDialog = new ColoredProgressDialog(getActivity());
                    mProgressDialog.setMessage(getString(R.string.contacting_server));
                    mProgressDialog.setCancelable(false);
                }
                if (show) {
                    mProgressDialog.show();
                } else {
                    // Hiding cancels the dialog but keeps the object, so the next show reuses it.
                    mProgressDialog.cancel();
                }
            });
        }
    }
}
