/*
 * Activity base that asks for runtime permissions under one request code and, on any refusal,
 * shows a non-cancelable dialog whose button asks again. requestPermissions first checks the
 * current grants: if all are held, onPermissionsGranted runs at once with no system prompt;
 * otherwise the system prompt opens and its answer returns through onRequestPermissionsResult.
 * Subclasses override onPermissionsGranted to go on; the base version only dismisses the retry
 * dialog.
 */
package com.application.aware.safetylink.screens.base;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.application.aware.safetylink.utils.Utils;
import com.lanneza.android.lanneza.R;

import timber.log.Timber;

public class PermissionsCheckActivity extends BaseActivity implements PermissionsRequester {
    private static final String TAG = "PermissionsCheckActivity";
    private static final int PERMISSION_REQ_CODE = 1;

    private AlertDialog mDialog;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which Android delivers when the prompt is interrupted, is
        // ignored, so neither callback runs.
        if ((requestCode == PERMISSION_REQ_CODE) && (grantResults.length > 0)) {
            if (isAllRequestedPermissionsGranted(grantResults)) {
                onPermissionsGranted(permissions);
            } else {
                onPermissionsDenied(permissions);
            }
        }
    }

    private boolean isAllRequestedPermissionsGranted(final int[] grantResults) {
        boolean granted = true;
        for (int result : grantResults) {
            // Once one result is denied the flag stays false; {GRANTED, DENIED, GRANTED} yields
            // false.
            granted &= (result == PackageManager.PERMISSION_GRANTED);
        }
        return granted;
    }

    protected void onPermissionsGranted(final String... permissions) {
        Utils.dismissDialogs(mDialog);
    }

    private void onPermissionsDenied(final String... permissions) {
        // The first denial builds the dialog; a denial while it is still open only adds a
        // snackbar; a denial after it was closed shows the same dialog again.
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
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(false);
        builder.setMessage(R.string.permission_error);
        // The listener is attached to the button after show() instead of here, because a builder
        // listener would dismiss the dialog on tap, while this one keeps it open during the retry.
        builder.setPositiveButton(R.string.permission_check_again_message, null);
        mDialog = builder.show();
        // The retry uses the permissions captured when the dialog was first built.
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> handleRequest(permissions));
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
        // A null array is logged and dropped; an empty array passes the grant check and goes
        // straight to onPermissionsGranted.
        if (permissions != null) {
            if (isAllPermissionsGranted(permissions)) {
                onPermissionsGranted(permissions);
            } else {
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQ_CODE);
            }
        } else {
            Timber.tag(TAG).e("[handleRequest] trying to handle an empty request!");
        }
    }

    protected boolean isAllPermissionsGranted(final String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            // Example: CAMERA granted and a location permission not granted yields false, so the
            // system prompt is requested for both.
            granted &= (ContextCompat.checkSelfPermission(this, permission)
                    == PackageManager.PERMISSION_GRANTED);
        }
        return granted;
    }

    @Override
    protected void onDestroy() {
        Utils.dismissDialogs(mDialog);
        super.onDestroy();
    }
}
