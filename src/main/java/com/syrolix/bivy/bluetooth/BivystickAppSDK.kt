/*
 * Exposes a Bivystick Bluetooth device to an app through one singleton that forwards device events
 * to app-supplied callbacks and turns app requests into device commands. initialize wires
 * callbacks into BlueToothConnection and BivyStickDeviceScanner. Once a device reports itself as a
 * Bivystick V2, further callbacks are attached to it, and its events update cached state (IMEI,
 * battery, signal) before reaching the app. update must be called repeatedly by the app to poll
 * signal strength and battery while connected. API data messages go out through sendAPIDataMessage
 * and come back through handleInboundMessageData, framed by a one-byte type and an eight-byte API
 * id.
 */
package com.syrolix.bivy.bluetooth

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import com.application.aware.safetylink.bivy.sdk.Transform
import com.syrolix.bivy.bluetooth.bivystickv2.BivystickV2
import java.nio.ByteBuffer
import java.nio.ByteOrder
import splitties.init.appCtx

object BivystickAppSDK {
    /**
     * Set only by initialize, to the object itself, so a non-null value works as the "initialized"
     * flag that guards the getters and the lazy initialization in the setter methods.
     */
    @SuppressLint("StaticFieldLeak")
    var sBivyStickAppSDK: BivystickAppSDK? = null
    /**
     * Read each time a device is created rather than captured once, so replacing it later changes
     * how the next device is created.
     */
    var mCreateDeviceCB: ((String?) -> Unit)? = null
    var mConnectionCB: ((Int, Int?) -> Unit)? = null
    var mImeiReceivedCB: ((imei: String?) -> Unit)? = null
    var mBatteryStatusChangeCB: ((batteryLevel: Int, batteryChargeStatus: Int) -> Unit)? =
        null
    var mSignalStrengthChangeCB: ((signalStrength: Int) -> Unit)? = null
    var mApiDataReceivedCB: ((apiId: Long, bufferSize: Int, buffer: ByteArray) -> Unit)? =
        null
    /**
     * Outbound and inbound API data use different type bytes, so handleInboundMessageData accepts
     * only the receive value and ignores frames of any other type.
     */
    private const val MESSAGE_TYPE_API_DATA_SEND: Byte = 0x9A.toByte()
    private const val MESSAGE_TYPE_API_DATA_RECEIVE: Byte = 0x45.toByte()
    var mMultipleDevicesFoundCB: ((ArrayList<BluetoothDevice>) -> Unit)? = null
    var mNewDeviceFoundCB: ((device: BluetoothDevice) -> Unit)? = null
    var mSOSStateCB: ((Int) -> Unit)? = null
    var mLocationCB: ((Long, Float, Float) -> Unit)? = null
    var mTrackingStateChangedCB: ((Int) -> Unit)? = null
    var mCheckInPressedCB: (() -> Unit)? = null
    /**
     * Cleared when the connection reports STATE_DISCONNECTED, so getIMEI asks the device again
     * after a reconnect instead of returning a stale value.
     */
    var mImei: String? = null
    /**
     * Timestamps in milliseconds of the last signal and battery requests sent by update; they
     * start at 0, so the first update while connected sends both requests.
     */
    var mSignalStrengthTime: Long = 0
    var mBatteryLevelTime: Long = 0
    var mSignalStrength: Int = 0
    var mBatteryLevel: Int = 0
    private val TAG = BivystickAppSDK::class.java.simpleName
    /**
     * Each getter below returns a neutral value (null, 0 or false) until initialize has run,
     * rather than reaching into the connection or scanner.
     */
    val device: DeviceBase?
        get() = if (sBivyStickAppSDK != null) {
            BlueToothConnection.getDevice()
        } else {
            null
        }
    val deviceId: String?
        get() = if (sBivyStickAppSDK != null) {
            BlueToothConnection.getDeviceDataImei()
        } else {
            null
        }
    val signalStr: Int
        get() = if (sBivyStickAppSDK != null) {
            mSignalStrength
        } else {
            0
        }
    val batteryLvl: Int
        get() = if (sBivyStickAppSDK != null) {
            mBatteryLevel
        } else {
            0
        }
    val numDevicesFound: Int
        get() = if (sBivyStickAppSDK != null) {
            BivyStickDeviceScanner.getNumberOfDevicesFound()
        } else {
            0
        }
    val isConnecting: Boolean
        get() = if (sBivyStickAppSDK != null) {
            BivyStickDeviceScanner.mIsConnecting
        } else {
            false
        }
    val isConnected: Boolean
        get() = if (sBivyStickAppSDK != null) {
            BlueToothConnection.isConnected()
        } else {
            false
        }

    /**
     * Must run before any device events can reach the app; each setter that calls it does so with
     * the current mCreateDeviceCB, so callbacks set earlier are kept.
     */
    fun initialize(createDeviceCB: ((String?) -> Unit)?) {
        sBivyStickAppSDK = BivystickAppSDK // Initialize first
        // Set connection callback
        BlueToothConnection.setConnectionCallback { state, deviceId ->
            if (state == BivyStickState.STATE_DISCONNECTED.value) {
                mImei = null // remove Imei because we've disconnected
            }
            if (state != null) mConnectionCB?.invoke(state, deviceId)
        }
        // set create device callback
        mCreateDeviceCB = createDeviceCB
        // An app-supplied create callback takes over device creation completely; without one, only
        // the name "Bivystick2" leads to a V2 device being initialized, and any other name is
        // ignored.
        BlueToothConnection.setCreateDeviceCallback { deviceName ->
            if (mCreateDeviceCB != null) {
                mCreateDeviceCB?.invoke(deviceName)
            } else if (deviceName == "Bivystick2")
                BlueToothConnection.initializeBivystickV2()
        }
        BlueToothConnection.setDeviceVersionCallback {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android 12 the device name can only be read with BLUETOOTH_CONNECT; without
                // it the callback returns early, so no device callbacks are attached and no events
                // reach the app.
                if (ActivityCompat.checkSelfPermission(
                        appCtx,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "setDeviceVersionCallback Error! Missing BLUETOOTH_CONNECT Permission")
                    return@setDeviceVersionCallback
                }
            }
            if (it.name == BivyStickVersion.BIVY_STICK_V2.versionName) {
                // Setting the device base first matters: the device getter then returns
                // BivystickV2, and every callback registration below goes to it.
                BlueToothConnection.setDeviceBase(BivystickV2)
                BivyStickDeviceData.connectedBivyStickVersion = BivyStickVersion.BIVY_STICK_V2
                device?.setHandleMessageDataCallback { data, dataSize ->
                    if (data != null) {
                        handleInboundMessageData(data, dataSize)
                    }
                }
                device?.setImeiReceivedCallback {
                    mImei = it // cached for getIMEI until the next disconnect
                    if (mImeiReceivedCB != null) {
                        // The serial number is posted only while an app IMEI callback is
                        // registered, though the IMEI is cached either way.
                        BivyStickDeviceData.serialNumber.postValue(it)
                        mImeiReceivedCB?.invoke(it)
                    }
                }
                device?.setBatteryStatusChangedCallback { batteryLevel, batteryChargeStatus ->
                    mBatteryLevel = batteryLevel
                    mBatteryStatusChangeCB?.invoke(batteryLevel, batteryChargeStatus)
                }
                device?.setSignalStrengthChangedCallback {
                    mSignalStrength = it
                    mSignalStrengthChangeCB?.invoke(it)
                }
                device?.setSOSStateChangedCallback { it ->
                    mSOSStateCB?.invoke(it)
                }
                device?.setLocationCallback { time, latitude, longitude ->
                    mLocationCB?.invoke(time, latitude, longitude)
                }
                device?.setTrackingStateChangedCallback { it ->
                    mTrackingStateChangedCB?.invoke(it)
                }
                device?.setCheckInPressedCallback {
                    mCheckInPressedCB?.invoke()
                }
            }
        }
        // set run on sync service callback
        BlueToothConnection.setSyncServiceCallback {
            // Get imei number
            var commandItem: CommandItem? = device?.createCommandGetIMEINumber()
            if (commandItem != null) {
                BlueToothConnection.sendCommand(commandItem, false)
            }

            // Get battery status
            commandItem = device?.createCommandGetBatteryStatus()
            if (commandItem != null) {
                BlueToothConnection.sendCommand(commandItem, false)
            }
        }
        BivyStickDeviceScanner.setMultipleDevicesFoundCallback {
            if (mMultipleDevicesFoundCB != null) {
                mMultipleDevicesFoundCB?.invoke(it)
            }
        }
        BivyStickDeviceScanner.setNewDeviceFoundCallback {
            if (mNewDeviceFoundCB != null && it != null) {
                mNewDeviceFoundCB?.invoke(it)
            }
        }
    }

    /**
     * Polls while connected, comparing wall-clock milliseconds since the last request. For
     * example, with mSignalStrengthTime at 1000, a call at 1005 sends nothing, and a call at 1011
     * sends a signal request and stores 1011. The battery request uses a 600 ms gap in the same
     * way.
     */
    fun update() {
        if (sBivyStickAppSDK != null) {
            val dev = device
            if (dev != null) {
                if (BlueToothConnection.isConnected()) {
                    val curTime = System.currentTimeMillis()
                    if (curTime - mSignalStrengthTime > 10L) {
                        mSignalStrengthTime = curTime
                        // Devices whose version is 1 are never asked for signal strength; only the
                        // battery request is sent to them.
                        if (dev.version != 1) {
                            // Get Signal status
                            val signalCommandItem: CommandItem? = dev.createCommandGetSignalStrength()
                            if (signalCommandItem != null) {
                                BlueToothConnection.sendCommand(signalCommandItem, false)
                            }
                        }
                    }
                    if (curTime - mBatteryLevelTime > 600L) {
                        mBatteryLevelTime = curTime
                        val batteryCommandItem: CommandItem? = dev.createCommandGetBatteryStatus()
                        if (batteryCommandItem != null) {
                            BlueToothConnection.sendCommand(batteryCommandItem, false)
                        }
                    }
                }
            }
        }
    }

    fun connect(attemptDuration: Float?) {
        if (sBivyStickAppSDK != null) {
            BlueToothConnection.discoverAndConnectDevice(attemptDuration)
        }
    }

    /**
     * deviceIndex must be within the scanner's current list, or the lookup throws. The list is
     * cleared after connecting, so indexes from an earlier scan are no longer valid.
     */
    fun connectToFound(deviceIndex: Int) {
        BivyStickDeviceScanner.connect(BivyStickDeviceScanner.mDeviceList[deviceIndex])
        BivyStickDeviceScanner.mDeviceList.clear()
    }

    fun disconnect() {
        if (sBivyStickAppSDK != null) {
            BlueToothConnection.disconnect()
                .done { result ->
                    Log.d(TAG, "Device disconnected!")
                }
                .fail { result, error ->
                    Log.e(TAG, "Can't disconnect form device!")
                }.enqueue()
        }
    }

    /**
     * Returns the BlueToothConnection singleton itself and does not depend on initialization.
     */
    val blueToothConnection: BlueToothConnection
        get() {
            return BlueToothConnection
        }

    /**
     * A cached IMEI is returned at once. Otherwise the callback replaces any earlier IMEI callback
     * and stays registered for later IMEI reports. A request is sent only while connected; when
     * disconnected, the answer comes after the next sync requests the IMEI.
     */
    fun getIMEI(imeiCallback: (imei: String?) -> Unit) {
        if (sBivyStickAppSDK == null) {
            initialize(mCreateDeviceCB) // Initialize first
        }
        if (mImei != null) {
            imeiCallback.invoke(mImei!!)
        } else {
            mImeiReceivedCB = imeiCallback
            if (device != null && isConnected) {
                val imeiCommandItem: CommandItem? = device?.createCommandGetIMEINumber()
                if (imeiCommandItem != null) {
                    BlueToothConnection.sendCommand(imeiCommandItem, false)
                }
            }
        }
    }

    fun setConnectionCallback(callback: (state: Int, deviceId: Int?) -> Unit) {
        if (sBivyStickAppSDK == null) {
            initialize(mCreateDeviceCB) // Initialize first
        }
        mConnectionCB = callback
    }

    /**
     * Initializing with the old create callback and then replacing it is enough, because the
     * create handler reads mCreateDeviceCB each time it runs.
     */
    fun setCreateDeviceCallback(callback: (String?) -> Unit) {
        if (sBivyStickAppSDK == null) {
            initialize(mCreateDeviceCB) // Initialize first
        }
        mCreateDeviceCB = callback
    }

    fun setSignalStrChangedCallback(callback: (Int) -> Unit) {
        if (sBivyStickAppSDK == null) {
            initialize(mCreateDeviceCB) // Initialize first
        }
        mSignalStrengthChangeCB = callback
    }

    fun setBatteryLevelChangedCallback(callback: (Int, Int) -> Unit) {
        if (sBivyStickAppSDK == null) {
            initialize(mCreateDeviceCB) // Initialize first
        }
        mBatteryStatusChangeCB = callback
    }

    fun setAPIDataMessageReceivedCallback(
        callback: (apiId: Long, bufferSize: Int, buffer: ByteArray) -> Unit
    ) {
        if (sBivyStickAppSDK == null) {
            initialize(mCreateDeviceCB) // Initialize first
        }
        mApiDataReceivedCB = callback
    }

    /**
     * Builds the frame [type][apiId as 8 little-endian bytes][data]. For example, dataSize 4 gives
     * 13 bytes: type at 0, id at 1–8 and the data at 9–12. dataSize must lie between 0 and
     * customData.size, or ByteBuffer throws. Returns false when there is no device or
     * finalizeCommand returns null.
     */
    fun sendAPIDataMessage(apiId: Long, customData: ByteArray, dataSize: Int): Boolean {
        if (device != null) {
            val outboundMessage = OutboundMessage()
            // 1 byte message type + 8 byte API id + the first dataSize bytes of customData
            val messageSize = dataSize + 9
            outboundMessage.messageType = MESSAGE_TYPE_API_DATA_SEND
            // Add the data into a ByteBuffer for easy assembly
            val buffer = ByteBuffer.allocate(messageSize)
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            buffer.put(MESSAGE_TYPE_API_DATA_SEND)
            buffer.putLong(apiId)
            buffer.put(customData, 0, dataSize)
            outboundMessage.data = buffer.array()

            val pendingCommand = BlueToothConnection.getDevice()
                ?.finalizeCommand(outboundMessage, false, false, true, true)
            if (pendingCommand != null) {
                BlueToothConnection.sendCommand(pendingCommand, false)
                return true
            }
        }
        return false
    }

    /**
     * Unlike the setters above, this one and the following device-found and device-event setters
     * only store the callback. They reach the scanner or device only after initialize has wired
     * the forwarding.
     */
    fun setMultipleDevicesFoundCallback(callback: (ArrayList<BluetoothDevice>) -> Unit) {
        mMultipleDevicesFoundCB = callback
    }

    fun setNewDeviceFoundCallback(callback: (device: BluetoothDevice) -> Unit) {
        mNewDeviceFoundCB = callback
    }

    fun setSOSStateChangedCallback(callback: (state: Int) -> Unit) {
        mSOSStateCB = callback
    }

    fun setLocationCallback(callback: (time: Long, latitude: Float, longitude: Float) -> Unit) {
        mLocationCB = callback
    }

    fun setTrackingStateChangedCallback(callback: (trackingState: Int) -> Unit) {
        mTrackingStateChangedCB = callback
    }

    fun setCheckInPressedCallback(callback: () -> Unit) {
        mCheckInPressedCB = callback
    }

    /**
     * data must hold at least one byte, since the type is read before any size check. Frames of 9
     * to 511 bytes are accepted, and anything else is dropped silently. For dataSize 20, the API
     * id comes from bytes 1–8 and 11 payload bytes are copied to the start of a 512-byte buffer.
     * The callback receives that whole buffer, with responseSize marking how many bytes are valid.
     */
    fun handleInboundMessageData(data: ByteArray, dataSize: Int) {
        val messageType: Byte = data[0]
        if (messageType == MESSAGE_TYPE_API_DATA_RECEIVE) {
            // Header is 1 byte message type followed by the 8 byte API id
            if (dataSize >= 9 && dataSize < 512) {
                val buffer = ByteBuffer.allocate(512)
                val incomingApiId: Long = Transform.getLong(data, 1)
                val responseSize = dataSize - 9
                buffer.put(data, 9, responseSize)
                mApiDataReceivedCB?.invoke(incomingApiId, responseSize, buffer.array())
            }
        }
    }
    /**
     * Parses each pair of characters as one base-16 byte: "0aFF" becomes two bytes, 0x0A and 0xFF.
     * With an odd length, the last character is skipped. Characters that are not hex digits make
     * toInt throw NumberFormatException.
     */
    fun convertHexToByteArray(hex: String): ByteArray {
        val byteArray = ByteArray(hex.length / 2)
        var index = 0

        for (i in 0 until hex.length - 1 step 2) {
            val s = hex.substring(i, i + 2)
            byteArray[index] = (s.toInt(16) and 0xFF).toByte()
            index++
        }

        return byteArray
    }
}
