/*
 * Scans over Bluetooth LE for devices that advertise either BivyStickVersion name and then either
 * connects to one or hands the candidates to caller-supplied callbacks. startScanAndConnect starts
 * the scan and posts a timed stop on the main-looper handler. scannerCallback filters each result,
 * then either calls stopScan followed by connect, or counts the sighting toward a prompt. connect
 * enqueues a BlueToothConnection request using the observer stored at scan start, and stores the
 * device address once the request is done. The scanning flag allows only one scan at a time, and
 * this object never clears mDeviceList, so devices found in earlier scans stay in it.
 */
package com.syrolix.bivy.bluetooth

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.lifecycle.MutableLiveData
import com.syrolix.bivy.bluetooth.BivyStickState.STATE_BLUETOOTH_UNAVAILABLE
import com.syrolix.bivy.bluetooth.BivyStickState.STATE_OFF
import com.syrolix.bivy.bluetooth.BivyStickVersion.BIVY_STICK_V1
import com.syrolix.bivy.bluetooth.BivyStickVersion.BIVY_STICK_V2
import no.nordicsemi.android.ble.observer.ConnectionObserver
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanFilter
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings
import splitties.init.appCtx

/**
 * A singleton, so the scan state, the device list and the callbacks are shared by all callers in
 * the process.
 */
object BivyStickDeviceScanner {
    private const val TAG = "BivyStickDeviceScanner"

    /**
     * Scan timeouts are posted here; stopScan removes every callback and message posted to this
     * handler, not only the timeout.
     */
    val handler = Handler(appCtx.mainLooper)
    /**
     * Duplicates are kept, so a listener added twice is notified twice.
     */
    private val scanListeners = mutableListOf<BivyStickScannerCallback>()

    /**
     * Set true in connect and cleared only in the connect request's done block.
     */
    var mIsConnecting: Boolean = false

    /**
     * Guards startScanAndConnect against starting a second scan and makes stopScan do nothing when
     * no scan is running.
     */
    private var scanning = false
    private var connectionSuccess = false
    /**
     * Matching devices are added only if not already present; BluetoothDevice equality compares
     * addresses.
     */
    var mDeviceList: ArrayList<BluetoothDevice> = arrayListOf()
    private var mDeviceListLiveData:MutableLiveData<ArrayList<BluetoothDevice>> = MutableLiveData()
    private var mMultipleDevicesFoundCB: ((devices: ArrayList<BluetoothDevice>) -> Unit)? = null
    private var mNewDeviceFoundCB: ((device: BluetoothDevice?) -> Unit)? = null
    private var mSetLastDeviceConnectedCallback: ((address: String?) -> Unit)? = null
    private var mGetLastDeviceConnectedCallback: (() -> String)? = null
    /**
     * Counts sightings of matching devices whose address differs from the remembered one, not
     * completed scans; it is reset at each scan start.
     */
    private var mScanCount: Int = 0
    private var connectionObserver: ConnectionObserver? = null
    /**
     * Set when a prompt callback fires and never reset here, so the prompt fires at most once
     * until other code clears it.
     */
    var mIsNewDevicePopupShowing = false

    private val scannerCallback: ScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            Log.d(TAG, "Found device with name: ${result.device.name}")
            // On Android 12 and later, reading device.name needs BLUETOOTH_CONNECT, so without it
            // the result is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(
                    appCtx,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                Log.e(TAG, "onScanResult Error! Missing BLUETOOTH_CONNECT Permission")
                return
            }
            // The scanner already filters by name, and this exact comparison checks the name
            // again.
            if ((result.device.name == BIVY_STICK_V1.versionName) ||
                (result.device.name == BIVY_STICK_V2.versionName)
            ) {
                Log.d(TAG, "Device with name: ${result.device.name} found!")
                if(!mDeviceList.contains(result.device)){
                    mDeviceList.add(result.device)
                }
                mDeviceListLiveData.value = mDeviceList
                var lastDeviceConnectedString:String? = null
                if(mGetLastDeviceConnectedCallback != null){
                    lastDeviceConnectedString = mGetLastDeviceConnectedCallback?.invoke()
                }
                // If the remembered address is null, the first matching device is connected;
                // otherwise only a device with that exact address is connected.
                if(lastDeviceConnectedString == null || result.device.address == lastDeviceConnectedString){
                    stopScan()
                    connect(result.device)
                }else{
                    mScanCount += 1
                    // For example, the 10th sighting of a non-remembered device gives mScanCount
                    // 10 > 9; repeated advertisements from one device each count.
                    if(mScanCount > 9 && !mIsNewDevicePopupShowing){
                        mIsNewDevicePopupShowing = true
                        stopScan()
                        // Passes the live mDeviceList instance itself, not a copy, when more than
                        // one device has been found.
                        if(mDeviceList.size > 1){
                            mMultipleDevicesFoundCB?.invoke(mDeviceList)
                        }else{
                            mNewDeviceFoundCB?.invoke(result.device)
                        }
                    }
                }
            }
        }

        // Applies the same rules as onScanResult to each result in the batch in order, but matches
        // on the advertised scanRecord name.
        override fun onBatchScanResults(results: List<ScanResult>) {
            super.onBatchScanResults(results)
            Log.d(TAG, "Scan result size: ${results.size}")
            for (result in results) {
                // Returning here drops this result and every later result in the batch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(
                        appCtx,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    Log.e(TAG, "onBatchScanResults Error! Missing BLUETOOTH_CONNECT Permission")
                    return
                }
                Log.d(TAG, "Found device with name: ${result.device.name}")
                if ((result.scanRecord?.deviceName == BIVY_STICK_V1.versionName) ||
                    (result.scanRecord?.deviceName == BIVY_STICK_V2.versionName)
                ) {
                    Log.d(TAG, "Device with name: ${result.device.name} found!")
                    if(!mDeviceList.contains(result.device)){
                        mDeviceList.add(result.device)
                    }
                    mDeviceListLiveData.value = mDeviceList
                    var lastDeviceConnectedString:String? = null
                    if(mGetLastDeviceConnectedCallback != null){
                        lastDeviceConnectedString = mGetLastDeviceConnectedCallback?.invoke()
                    }
                    if(lastDeviceConnectedString == null || result.device.address == lastDeviceConnectedString){
                        stopScan()
                        connect(result.device)
                    }else{
                        mScanCount += 1
                        if(mScanCount > 9 && !mIsNewDevicePopupShowing){
                            mIsNewDevicePopupShowing = true
                            stopScan()
                            if(mDeviceList.size > 1){
                                mMultipleDevicesFoundCB?.invoke(mDeviceList)
                            }else{
                                mNewDeviceFoundCB?.invoke(result.device)
                            }
                        }
                    }
                }
            }
        }

        // scanning stays true here, so stopScan must run before a new scan can start.
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            Log.d(TAG, "Scan Failed!")
            connectionSuccess = false
            notifyScanFailed()
        }
    }

    /**
     * scanDuration is in seconds; for example 2.5 gives a 2500 ms stop. When it is null, a 50000
     * ms timer is used. Any failed precondition is reported through BlueToothConnection's
     * callback.
     */
    fun startScanAndConnect(observer: ConnectionObserver, scanDuration: Float? = null) {
        if (!isBleSupported(appCtx)) return
        if (!isBluetoothEnabled()) return
        if (!scanning) {
            Log.d(TAG, "Initiating scan")
            scanning = true
            connectionObserver = observer
            mScanCount = 0
            val bluetoothScanner = BluetoothLeScannerCompat.getScanner()
            // Non-legacy mode also receives extended advertisements, and a report delay of 0
            // delivers results one by one through onScanResult.
            val settings = ScanSettings.Builder()
                .setLegacy(false)
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .setReportDelay(0)
                .setUseHardwareBatchingIfSupported(false)
                .build()
            // Android scan filters are ORed, so a device that advertises either name passes.
            val filters: MutableList<ScanFilter> = ArrayList()
            val filter: ScanFilter = ScanFilter.Builder()
                .setDeviceName(BIVY_STICK_V1.versionName)
                .build()
            val filter1: ScanFilter = ScanFilter.Builder()
                .setDeviceName(BIVY_STICK_V2.versionName)
                .build()
            filters.add(filter)
            filters.add(filter1)
            bluetoothScanner.startScan(filters, settings, scannerCallback)
            Log.d(TAG, "Scan started")
            if (scanDuration == null) {
                handler.postDelayed({
                    if (scanning) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // Android 14
                            // With scanConstantly set, the timer does nothing and the scan runs
                            // until something else stops it.
                            if (!BivyStickStaticVariables.scanConstantly) {
                                Log.d(TAG, "Stopping scan from handler!")
                                // Listeners get scanFailedDueToDeviceSleeping first and then
                                // scanFailed from stopScan.
                                stopScanDueToDeviceSleeping()
                                stopScan()
                            }
                        } else {
                            Log.d(TAG, "Stopping scan from handler!")
                            stopScanDueToDeviceSleeping()
                            stopScan()
                        }
                    }
                }, 50000)

            } else {
                // An explicit duration ends without the sleeping notice.
                handler.postDelayed({
                    if (scanning) {
                        Log.d(TAG, "Stopping scan from handler!")
                        stopScan()
                    }
                }, (scanDuration * 1000).toLong())
            }
        } else {
            // The observer passed on this call is ignored; the first scan's observer stays.
            Log.d(TAG, "Can't start scanning. Already scanning!")
        }
    }

    private fun notifyScanFailed() {
        for (i in scanListeners) {
            i.scanFailed()
        }
    }

    private fun notifyScanFailedDueToDeviceSleeping() {
        for (i in scanListeners) {
            i.scanFailedDueToDeviceSleeping()
        }
    }

    /**
     * Listeners receive scanFailed on every stop, including the stop just before connect after a
     * match.
     */
    fun stopScan() {
        if (scanning) {
            Log.d(TAG, "Stopping scan")
            val bluetoothScanner = BluetoothLeScannerCompat.getScanner()
            bluetoothScanner.stopScan(scannerCallback)
            scanning = false
            // The ended scan's timeout goes with it, so it cannot stop a later scan.
            handler.removeCallbacksAndMessages(null)
            notifyScanFailed()
        } else {
            Log.d(TAG, "Can't stop scanning. Scan not initiated!")
        }
    }

    /**
     * Only notifies listeners; the caller must still call stopScan to end the scan.
     */
    fun stopScanDueToDeviceSleeping() {
        if (scanning) {
            notifyScanFailedDueToDeviceSleeping()
        }
    }

    fun addScanListener(listener: BivyStickScannerCallback) {
        scanListeners.add(listener)
    }

    fun removeScanListener(listener: BivyStickScannerCallback) {
        scanListeners.remove(listener)
    }

    private fun isBluetoothEnabled(): Boolean {
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Reports STATE_OFF with a null second argument so the caller can react before any scan
        // starts.
        if (!mBluetoothAdapter.isEnabled) {
            BlueToothConnection.getConnectionCallback()
                ?.invoke(STATE_OFF.value, null)
            return false
        }
        return true
    }

    private fun isBleSupported(context: Context): Boolean {
        val packageManager = context.packageManager
        // Runs before the adapter check in startScanAndConnect, so devices without LE report
        // STATE_BLUETOOTH_UNAVAILABLE instead.
        if (packageManager.missingSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            /* Device doesn't support Bluetooth Low Energy.  */
            BlueToothConnection.getConnectionCallback()
                ?.invoke(STATE_BLUETOOTH_UNAVAILABLE.value, null)
            return false
        }
        return true
    }

    private fun PackageManager.missingSystemFeature(name: String): Boolean = !hasSystemFeature(name)

    /**
     * Called from the scan callbacks and can also be called directly; it uses whichever observer
     * the last startScanAndConnect stored, which may be null.
     */
    fun connect(device: BluetoothDevice) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(
                appCtx,
                Manifest.permission.BLUETOOTH_CONNECT
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.e(TAG, "connect Error! Missing BLUETOOTH_CONNECT Permission")
            return
        }
        Log.d(TAG, "Trying to connect to ${device.name}")
        BlueToothConnection.setConnectionObserver(connectionObserver)
        mIsConnecting = true
        // Uses a 5000 ms timeout with auto-connect, retrying up to 3 times 100 ms apart; done runs
        // only on success.
        BlueToothConnection
            .connect(device)
            .timeout(5000)
            .useAutoConnect(true)
            .retry(3, 100)
            .done {
                mIsConnecting = false
                if(mSetLastDeviceConnectedCallback != null){
                    // The address is stored so that later scans connect only to this device.
                    mSetLastDeviceConnectedCallback?.invoke(device.address)
                }
                Log.d(TAG, "Scan done!")
            }
            .enqueue()
    }

    /**
     * Includes devices from every scan since the list was last cleared, not just the current scan.
     */
    fun getNumberOfDevicesFound(): Int {
        return mDeviceList.size
    }

    fun setMultipleDevicesFoundCallback(callback: (devices: ArrayList<BluetoothDevice>) -> Unit) {
        mMultipleDevicesFoundCB = callback
    }

    fun getMultipleDevicesFoundCallback(): ((devices: ArrayList<BluetoothDevice>) -> Unit)?{
        return mMultipleDevicesFoundCB
    }

    fun setNewDeviceFoundCallback(callback: (devices: BluetoothDevice?) -> Unit) {
        mNewDeviceFoundCB = callback
    }

    fun getNewDeviceFoundCallback(): ((device: BluetoothDevice?) -> Unit)?{
        return mNewDeviceFoundCB
    }

    fun setSetLastDeviceConnectedCallback(callback: (address: String?) -> Unit){
        mSetLastDeviceConnectedCallback = callback
    }

    fun getSetLastDeviceConnectedCallback(): ((address: String?) -> Unit)?{
        return mSetLastDeviceConnectedCallback
    }

    /**
     * This callback returns a non-null String, so once it is set, the scan callbacks never take
     * the null-address branch.
     */
    fun setGetLastDeviceConnectedCallback(callback: () -> String){
        mGetLastDeviceConnectedCallback = callback
    }

    fun getGetLastDeviceConnectedCallback(): (() -> String)?{
        return mGetLastDeviceConnectedCallback
    }
}
