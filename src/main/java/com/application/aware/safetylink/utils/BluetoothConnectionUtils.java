package com.application.aware.safetylink.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.application.aware.safetylink.bivy.app.BivyConfirmationDialog;
import com.application.aware.safetylink.bivy.app.BivyDataSendingDialog;
import com.application.aware.safetylink.bivy.app.BivyService;
import com.syrolix.bivy.bluetooth.BivyStickDeviceScanner;
import com.syrolix.bivy.bluetooth.BivyStickScannerCallback;
import com.lanneza.android.lanneza.R;

/**
 * Static helpers for the Bivy Bluetooth connection flow. They share one connecting dialog across
 * all callers.
 */
public class BluetoothConnectionUtils {
    /**
     * Holds only the most recently shown connecting dialog, so dismissBivyDialog closes that one
     * alone.
     */
    private static BivyDataSendingDialog bivyDialog;
    private static BivyStickScannerCallback bivyScanListener;
    private static final String TAG = "BluetoothConnectionUtils"; // TAG for logging

    /**
     * Show the Bivy connecting dialog.
     */
    public static void showBivyDialog(Activity mParent, String title, String message) {
        // Every call builds a new dialog and replaces the stored reference. An earlier dialog
        // still on screen is no longer reachable from here.
        bivyDialog = new BivyDataSendingDialog(mParent, null);
        bivyDialog.setData(title, message);
        bivyDialog.show();
    }

    /**
     * Dismiss the Bivy connecting dialog.
     */
    public static void dismissBivyDialog() {
        // Null until showBivyDialog runs and again once its dialog is dismissed, so the dialog and
        // its activity are not held after it closes.
        if (bivyDialog != null) {
            bivyDialog.dismiss();
            bivyDialog = null;
        }
    }

    /**
     * Show a confirmation dialog.
     */
    public static void showConfirmationDialog(Activity mParent, String title, String message) {
        // A null parent shows nothing and raises no error.
        if (mParent != null) {
            BivyConfirmationDialog bivyConfirmationDialog = new BivyConfirmationDialog(mParent);
            bivyConfirmationDialog.setData(title, message);
            bivyConfirmationDialog.show();
        }
    }

    /**
     * Add a scan listener for the Bivy device.
     */
    public static void addBivyScanListener(Activity mParent) {
        // Replaces the listener of the previous attempt on the shared scanner instance, so only
        // the latest activity is held and a scan timeout shows one prompt.
        if (bivyScanListener != null) {
            BivyStickDeviceScanner.INSTANCE.removeScanListener(bivyScanListener);
        }
        bivyScanListener = new BivyStickScannerCallback() {
            @Override
            public void scanFailed() {
                // Do nothing
            }

            @Override
            public void scanFailedDueToDeviceSleeping() {
                Log.e(TAG, "Bivy" + "-" + "Failed to connect to Bivy.");
                // The connecting dialog is closed first so the power-button prompt does not stack
                // on top of it.
                dismissBivyDialog();
                // Show the power button press confirmation dialog
                BivyConfirmationDialog bivyConfirmationDialog = new BivyConfirmationDialog(mParent);
                bivyConfirmationDialog.setData("Failed to connect to Bivy", "Press the Bivy device's power button once and try connecting again");
                // A finishing activity cannot host a new window, so the prompt is skipped in that
                // case.
                if (!mParent.isFinishing()) {
                    bivyConfirmationDialog.showIndefinitely();
                }
            }
        };
        BivyStickDeviceScanner.INSTANCE.addScanListener(bivyScanListener);
    }

    /**
     * Start the Bivy background service.
     */
    public static void startBivyService(Context context) {
        Intent intent = new Intent(context, BivyService.class);
        // The service takes its operation from the "bivy_operation" extra, as the string form of
        // the enum constant.
        intent.putExtra("bivy_operation", BivyService.BIVY_EXECUTE.CONNECT.toString());
        context.startService(intent);
    }

    /**
     * Check if Bluetooth permissions are granted.
     * @return true if permissions are granted, false otherwise.
     */
    public static boolean checkBluetoothPermission(Activity activity) {
        // The runtime Bluetooth permissions exist only from Android 12 (API level S), so older
        // versions always return true. BLUETOOTH_SCAN and BLUETOOTH_CONNECT must both be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)) {
            return false;
        }
        return true;
    }

    /**
     * Request Bluetooth permissions.
     *
     * @param activity    The activity requesting the permissions.
     * @param requestCode The request code for the permissions request.
     * @return true if permissions are already granted, false otherwise.
     */
    public static boolean checkAndRequestBluetoothPermissions(Activity activity, int requestCode) {
        if (!checkBluetoothPermission(activity)) {
            // The answer arrives later in the activity's permission callback under requestCode.
            // Returning false makes the caller stop and wait for it.
            ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_SCAN},
                    requestCode);
            return false;
        }
        return true;
    }

    /**
     * Check if location services are enabled.
     *
     * @return true if location services are enabled, false otherwise.
     */
    public static boolean checkLocationEnabled(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts, so a device with network-only location reads as disabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Show a dialog prompting the user to enable location services.
     *
     * @param context The context of the activity.
     */
    public static void showEnableLocationDialog(Activity context) {
        Log.d(TAG, "Bivy" + "-" + "Enable location message shown.");
        BivyConfirmationDialog bivyConfirmationDialog = new BivyConfirmationDialog(context);
        bivyConfirmationDialog.setData("Bivy", "Please enable location");
        // Opening location settings is wired to the cancel callback of the confirmation dialog.
        bivyConfirmationDialog.setCancelCallback(new BivyConfirmationDialog.Callback() {
            @Override
            public void Click() {
                context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        bivyConfirmationDialog.show();
    }

    /**
     * Check if the device supports Bluetooth.
     *
     * @param context The context of the activity.
     * @return true if Bluetooth hardware is available, false otherwise.
     */
    public static boolean checkBluetoothHardware(Context context) {
        // A null default adapter means the device has no Bluetooth hardware. The method shows a
        // dialog and returns false.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            Log.d(TAG, "Bivy" + "-" + "Device does not support Bluetooth.");
            // Inflate the custom layout/view
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.custom_alert_dialog, null);

            // Get references to dialog elements
            TextView title = dialogView.findViewById(R.id.customDialogTitle);
            TextView message = dialogView.findViewById(R.id.customDialogMessage);
            TextView button = dialogView.findViewById(R.id.customDialogButton2);

            // Set title and message
            title.setText("Bluetooth not supported");
            message.setText("Your device is not supported");
            button.setText("Okay");

            // Show dialog with custom layout.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(dialogView);

            // Create and show the dialog
            AlertDialog alertDialog = builder.create();

            // Set the positive button click action
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss the dialog when the positive button is clicked
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();

            return false;
        }
        return true;
    }

    /*
     * This method checks if Bluetooth is enabled
     *
     * Param - Context of the App
     *
     * Return : Bluetooth enabled true or false
     * */
    public static boolean checkBluetoothEnabled(Context context) {
        // The default adapter is expected to be non-null here. handleBluetoothConnection runs
        // checkBluetoothHardware first to ensure this.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Log.d(TAG, "Bivy" + "-" + "Bluetooth is not enabled so show the message turn on bluetooth.");
            showTurnOnBleAlertDialog(context);
            return false;
        }
        return true;
    }

    /*
     * This method shows the AlertDialog to turn on Bluetooth
     *
     * Param - Context of the App
     *
     * Return - Void
     * */
    public static void showTurnOnBleAlertDialog(Context context) {
        // Inflate the custom layout/view
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.custom_alert_dialog, null);

        // Get references to dialog elements
        TextView title = dialogView.findViewById(R.id.customDialogTitle);
        TextView message = dialogView.findViewById(R.id.customDialogMessage);
        TextView button = dialogView.findViewById(R.id.customDialogButton2);

        // Set your title and message
        title.setText("Please turn on Bluetooth.");
        message.setText("Please turn on Bluetooth to continue.");
        button.setText("Turn On");

        // Create a custom AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);

        // Create and show the dialog
        AlertDialog alertDialog = builder.create();
        // Handle button clicks:
        // Set the positive button click action
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss the dialog when the positive button is clicked
                alertDialog.dismiss();
                // The context must be an Activity, because the click handler casts it. The result
                // returns to that activity's onActivityResult with request code 123.
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ((Activity) context).startActivityForResult(intent, 123);
            }
        });
        alertDialog.show();
    }


    /**
     * Main function to handle the overall Bluetooth connection process.
     */
    public static void handleBluetoothConnection(Activity activity, int requestCode) {
        // Check and request Bluetooth permissions if needed
        if (!checkAndRequestBluetoothPermissions(activity, requestCode)) {
            return; // If permissions are not granted, exit early.
        }

        // Check if location services are enabled
        if (!checkLocationEnabled(activity)) {
            // Each failed check shows its own prompt or request and stops the flow. The user has
            // to start the connection again after acting on it.
            showEnableLocationDialog(activity);
            return; // If location services are not enabled, exit early.
        }

        // Proceed if location services are enabled
        if (!checkBluetoothHardware(activity)) {
            return; // If Device not support bluetooth then exit.
        }

        // Check if Bluetooth is enabled on the device
        if (!checkBluetoothEnabled(activity)) {
            return; // If Bluetooth is not enabled then exit.
        }

        // Start the Bivy connection process if all conditions are met
        showBivyDialog(activity, "Bivy Connecting . . .", "Please wait... trying to connect bivy");
        addBivyScanListener(activity);
        startBivyService(activity);
    }
}
