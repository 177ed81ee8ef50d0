/*
 * Fragment counterpart of the permission-checking activity: requestPermissions skips the system
 * prompt when everything is already granted, otherwise asks through the fragment so the answer
 * comes back to this fragment's onRequestPermissionsResult. Any refusal opens a non-cancelable
 * dialog whose button repeats the request; further refusals show a snackbar or reopen that dialog.
 * Subclasses override onPermissionsGranted to continue; the base version only closes the dialog,
 * and onDestroy closes it too.
 */
package com.application.aware.safetylink.screens.base;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.application.aware.safetylink.utils.Utils;
import com.lanneza.android.lanneza.R;

import timber.log.Timber;

public class PermissionsCheckFragment extends BaseFragment implements PermissionsRequester {
    private static final String TAG = "PermissionsCheckFragment";
    private static final int PERMISSION_REQ_CODE = 1;

    private AlertDialog mDialog;

    private boolean isAllRequestedPermissionsGranted(final int[] grantResults) {
        boolean granted = true;
        for (int i = 0; i < grantResults.length; i++) {
            // A single denied entry makes the result false; {GRANTED, GRANTED} gives true.
            granted &= (grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        return granted;
    }

    protected void onPermissionsGranted(final String... permissions) {
        Utils.dismissDialogs(mDialog);
    }

    private void onPermissionsDenied(final String... permissions) {
        // First refusal creates the dialog; a refusal while it is visible only shows a snackbar; a
        // refusal after it closed reshows the existing dialog.
        if (mDialog == null) {
            createDialog(permissions);
        } else if (mDialog.isShowing()) {
            tryToDisplaySnackBar(getString(R.string.permission_snackbar_error),
                    getResources().getDimension(R.dimen.empty_bottom_snackbar_padding));
        } else {
            mDialog.show();
        }
    }

    private void createDialog(final String... permissions) {
        // getContext() is used, so this must run while the fragment is attached.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(false);
        builder.setMessage(R.string.permission_error);
        // No builder listener: the real click listener is set on the button after show() so a tap
        // retries without dismissing the dialog.
        builder.setPositiveButton(R.string.permission_check_again_message, null);
        mDialog = builder.show();
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleRequest(permissions);
            }
        });
        final TextView messageView = mDialog.findViewById(android.R.id.message);
        if(messageView != null){
            messageView.setTypeface(ResourcesCompat.getFont(mDialog.getContext(), R.font.hn_for_telus));
        }
    }

    @Override
    public void requestPermissions(final String... permissions) {
        handleRequest(permissions);
    }

    private void handleRequest(final String... permissions) {
        // A null array is only logged; an empty array counts as all granted and calls
        // onPermissionsGranted directly.
        if (permissions != null) {
            if (isAllPermissionsGranted(permissions)) {
                onPermissionsGranted(permissions);
            } else {
                // This is the fragment's two-argument overload, not the one-argument method above,
                // so it does not recurse; results arrive in this fragment's
                // onRequestPermissionsResult.
                requestPermissions(permissions, PERMISSION_REQ_CODE);
            }
        } else {
            Timber.tag(TAG).e("[handleRequest] trying to handle an empty request!");
        }
    }

    private boolean isAllPermissionsGranted(final String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= (ContextCompat.checkSelfPermission(getContext(), permission)
                    == PackageManager.PERMISSION_GRANTED);
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes and empty results, which Android delivers when the prompt is
        // interrupted, are ignored.
        if ((requestCode == PERMISSION_REQ_CODE) && (grantResults.length > 0)) {
            if (isAllRequestedPermissionsGranted(grantResults)) {
                onPermissionsGranted(permissions);
            } else {
                onPermissionsDenied(permissions);
            }
        }
    }

    @Override
    public void onDestroy() {
        Utils.dismissDialogs(mDialog);
        super.onDestroy();
    }
}
