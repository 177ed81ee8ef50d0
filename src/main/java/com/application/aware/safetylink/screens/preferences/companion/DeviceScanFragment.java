/*
 * Runs a Bluetooth LE scan each time the screen resumes and lists each device found once, as its
 * name over its address. startScan checks the scan permission from Android 12 on and that
 * Bluetooth is on, then empties the list, starts the scan and posts a timeout. stopScan ends the
 * scan on timeout, pause, scan failure or a tap. mScanner is non-null only between a started scan
 * and its stop. A tap saves the device under CompanionFragment's user_data keys and pops back,
 * where CompanionFragment re-reads them in onResume.
 */
package com.application.aware.safetylink.screens.preferences.companion;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.application.aware.safetylink.ioc.modules.AppModule;
import com.application.aware.safetylink.screens.base.BaseFragment;
import com.lanneza.android.lanneza.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches for Bluetooth LE devices while shown (for SCAN_PERIOD_MS at a time) and lists them; a
 * tap stores that device as the companion band and goes back.
 */
@SuppressLint("MissingPermission")
public class DeviceScanFragment extends BaseFragment {

    /**
     * Fifteen seconds; after this the posted timeout stops the scan with the done status.
     */
    private static final long SCAN_PERIOD_MS = 15_000L;
    /** Same request code as the settings list's Bluetooth permission request. */
    private static final int PERMISSION_REQUEST_CODE = 534;

    /**
     * Kept in step with mAdapter: both are emptied together and appended together, so a list
     * position is also an index here.
     */
    private final List<BluetoothDevice> mDevices = new ArrayList<>();
    /**
     * Carries only the scan timeout, so stopScan can cancel it by removing all of this handler's
     * messages.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ArrayAdapter<String> mAdapter;
    private TextView mStatus;
    private BluetoothLeScanner mScanner;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            final BluetoothDevice device = result.getDevice();
            // mAdapter is null once the view is gone, so late results are dropped; contains relies
            // on BluetoothDevice.equals, so a device reported again is listed only once.
            if (mAdapter != null && !mDevices.contains(device)) {
                mDevices.add(device);
                mAdapter.add(describe(device));
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Shows the failure status and drops the pending timeout.
            stopScan(R.string.device_scan_failed);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_device_scan, container, false);
        mStatus = view.findViewById(R.id.scan_status);
        final ListView list = view.findViewById(R.id.devices_list);
        mAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, item, position, id) -> choose(mDevices.get(position)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen starts a fresh search with an emptied
        // list.
        startScan();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends the search and shows the stopped status.
        stopScan(R.string.device_scan_stopped);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling these lets the scan callback and stopScan tell that the view is gone.
        mAdapter = null;
        mStatus = null;
    }

    private void startScan() {
        // Below Android 12 no runtime check is made here. From Android 12 on, a missing
        // BLUETOOTH_SCAN shows the permission status and requests both Bluetooth permissions
        // without starting a scan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            mStatus.setText(R.string.device_scan_permission);
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN}, PERMISSION_REQUEST_CODE);
            return;
        }
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter or one turned off leaves mScanner null, which stopScan takes to mean
        // no scan is running.
        mScanner = bluetoothAdapter != null && bluetoothAdapter.isEnabled() ? bluetoothAdapter.getBluetoothLeScanner() : null;
        if (mScanner == null) {
            // A null adapter means the device has no Bluetooth; otherwise Bluetooth is switched
            // off.
            mStatus.setText(bluetoothAdapter == null ? R.string.device_scan_no_bluetooth : R.string.device_scan_bluetooth_off);
            return;
        }
        mDevices.clear();
        mAdapter.clear();
        mScanner.startScan(mScanCallback);
        mStatus.setText(R.string.device_scan_searching);
        // Example: a scan started at time t stops at t + 15 s with the done status unless a pause,
        // a failure or a tap stopped it first.
        mHandler.postDelayed(() -> stopScan(R.string.device_scan_done), SCAN_PERIOD_MS);
    }

    /**
     * Ends a running search and shows the status; nothing happens when none is running.
     */
    private void stopScan(int statusResId) {
        // Done before the null check, so every stop cancels a pending timeout.
        mHandler.removeCallbacksAndMessages(null);
        if (mScanner == null) {
            return;
        }
        try {
            mScanner.stopScan(mScanCallback);
        } catch (IllegalStateException e) {
            // Bluetooth was turned off meanwhile; the search has ended with it.
        }
        // Marks the scan as ended, so a second stop only clears the handler.
        mScanner = null;
        // Null after onDestroyView; the scan still stops but no status is shown.
        if (mStatus != null) {
            mStatus.setText(statusResId);
        }
    }

    private void choose(BluetoothDevice device) {
        // apply writes to disk later but updates the in-memory values at once, so
        // CompanionFragment's onResume already reads the new device.
        requireContext().getSharedPreferences(AppModule.USER_DATA, Context.MODE_PRIVATE).edit()
                .putString(CompanionFragment.COMPANION_DEVICE_NAME, name(device))
                .putString(CompanionFragment.COMPANION_DEVICE_ADDRESS, device.getAddress())
                .apply();
        // Stopping before leaving means onPause then finds nothing running.
        stopScan(R.string.device_scan_done);
        getParentFragmentManager().popBackStack();
    }

    private String describe(BluetoothDevice device) {
        return name(device) + "\n" + device.getAddress();
    }

    /**
     * Falls back to the unnamed label when the name is null or cannot be read.
     */
    private String name(BluetoothDevice device) {
        String name = null;
        try {
            name = device.getName();
        } catch (SecurityException e) {
            // Without BLUETOOTH_CONNECT the name cannot be read; the address still tells devices apart.
        }
        return name != null ? name : getString(R.string.device_scan_unnamed);
    }
}
