package com.syrolix.bivy.bluetooth

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.ActivityCompat
import java.util.Arrays
import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.callback.FailCallback
import no.nordicsemi.android.ble.data.Data
import no.nordicsemi.android.ble.observer.ConnectionObserver
import splitties.init.appCtx

/**
 * Single app-wide BLE manager built on the application context, so its callbacks and the current
 * deviceBase are shared by every caller. deviceBase must be set through setDeviceBase before
 * services are discovered.
 */
object BlueToothConnection : BleManager(appCtx), ConnectionObserver {
	private const val TAG = "BlueToothConnection"
	val bivyStickState: BivyStickState
		get() = BivyStickDeviceData.state
	/**
	 * Writes at or below this size go out as a single write without splitting.
	 */
	private const val MAX_WRITE_LENGTH = 20
	private var connectionCallback: ((Int?, Int?) -> Unit)? = null
	private var createDeviceCallback: ((String) -> Unit?)? = null
	private var syncServiceCallback: (() -> Unit)? = null
	private var onWriteCommandSuccessCallback: ((WriteCommand) -> Unit)? = null
	private var messageSentFailedCallback: ((WriteCommand) -> Unit)? = null
	private var checkCommandBivyExpAndAlertCallback: ((WriteCommand) -> Unit)? = null
	private var deviceVersionCallback: ((BluetoothDevice) -> Unit)? = null
	private var sosCommandCallback: (() -> Unit)? = null
	private var deviceBase: DeviceBase? = null
	/**
	 * This count is set from BSV1 notifications and read by readCommandSuccess to decide whether
	 * to read again.
	 */
	private var pendingMessages = 0
	private val scanner = BivyStickDeviceScanner

	/**
	 * Start Bluetooth scanning and connect to a found device.
	 */
	fun discoverAndConnectDevice() {
		scanner.startScanAndConnect(this@BlueToothConnection)
	}

	/**
	 * Start Bluetooth scanning.
	 */
	fun discoverAndConnectDevice(scanDuration: Float? = null) {
		scanner.startScanAndConnect(this@BlueToothConnection, scanDuration)
	}

	/**
	 * Called when BLE Manager initializes a BivyStickV1.
	 */
	fun initializeBivyStickV1() {
		Log.d(TAG, "initializeBivyStickV1!")

		// before all we should subscribe for receive
		setNotificationCallback(deviceBase?.incomingMessagesCharacteristicBSV1)
			.with { _, data ->
				Log.d(TAG, "Incoming Notification: onDataReceived: ${Arrays.toString(data.value!!)}")
				// A null result, from no deviceBase or from the handler, keeps the previous
				// pendingMessages value.
				val pendingMessagesResult = deviceBase?.handleCharacteristicChangedBSV1(data)
				pendingMessagesResult?.let {
					pendingMessages = it
				}
			}
		// Sync only starts once notifications are enabled. If enabling fails, the error is logged
		// and syncServiceCallback is never called.
		enableNotifications(deviceBase?.incomingMessagesCharacteristicBSV1)
			.done {
				Log.d(TAG, "Notifications enabled")
				syncServiceCallback?.invoke()
			}
			.fail { _: BluetoothDevice?, _: Int ->
				Log.e(TAG, "Incoming Message Characteristic not found")
			}
			.enqueue()
	}

	/**
	 * Called when BLE Manager initializes a BivyStickV2
	 */
	fun initializeBivystickV2() {
		Log.d(TAG, "initializeBivyStickV2!")
		// These flags are captured by the enable callbacks below and read later on the main
		// looper.
		var isBatteryOn = false
		var isNotifyMeOn = false

		// Before all, we should subscribe for receive
		if (deviceBase?.batteryLevelCharacteristicBSV2 != null && deviceBase?.notifyMeCharacteristicBSV2 != null) {
			setNotificationCallback(deviceBase?.batteryLevelCharacteristicBSV2)
				.with { _, data ->
					Log.d(TAG, "Incoming Notification: onDataReceived: ${Arrays.toString(data.value!!)}")
					deviceBase!!.handleCharacteristicChangedBSV2(data, deviceBase?.batteryLevelCharacteristicBSV2!!.uuid)
				}

			setNotificationCallback(deviceBase?.notifyMeCharacteristicBSV2)
				.with { _, data ->
					Log.d(TAG, "Incoming Notification: onDataReceived: ${Arrays.toString(data.value!!)}")
					deviceBase!!.handleCharacteristicChangedBSV2(data, deviceBase?.notifyMeCharacteristicBSV2!!.uuid)
				}

			// The atomic queue keeps other requests from running between the two enables. The
			// final done fires after both requests, whether each succeeded or failed.
			beginAtomicRequestQueue()
				.add(
					enableNotifications(deviceBase?.batteryLevelCharacteristicBSV2)
						.done {
							Log.d(TAG, "Notification for BatteryCharacteristic enabled")
							isBatteryOn = true // Mark battery notifications as enabled
						}
						.fail { _: BluetoothDevice?, _: Int ->
							Log.e(TAG, "Turning on notifications for batteryLevelCharacteristic failed!")
						}
				)
				.add(
					enableNotifications(deviceBase?.notifyMeCharacteristicBSV2)
						.done {
							Log.d(TAG, "Notification for CustomNotifyMe enabled")
							isNotifyMeOn = true // Mark notify-me notifications as enabled
						}
						.fail { _: BluetoothDevice?, _: Int ->
							Log.e(TAG, "Turning on notifications for notifyMeCharacteristic failed!")
						}
				)
				.done {
					// Check both notification flags after a short delay, then start syncing.
					Handler(Looper.getMainLooper()).postDelayed({
						// Sync starts only if both enable requests succeeded. If either failed,
						// this check runs 3000 ms later, finds a flag false, and nothing starts
						// sync again on this connection.
						if (isBatteryOn && isNotifyMeOn) {
							Log.d(TAG, "Notifications are on, start the sync thread!")
							syncServiceCallback?.invoke()
						}
					}, 3000L)
				}
				.enqueue()
		} else {
			// A V2 device missing either characteristic is disconnected instead of being partly
			// initialised.
			disconnect()
		}
	}

	override fun getGattCallback(): BleManagerGattCallback {
		return BivyStickGattCallback()
	}

	private class BivyStickGattCallback : BleManagerGattCallback() {
		private val TAG = BivyStickGattCallback::class.java.simpleName
		override fun onDeviceDisconnected() {
			Log.v(TAG, "onDeviceDisconnected")
		}

		override fun onServicesInvalidated() {
			// this is the place where you should nullify your services and characteristics
			Log.v(TAG, "onServicesInvalidated")
		}

		/**
		 * deviceVersionCallback runs before any characteristic is handed to deviceBase. Every
		 * characteristic of every service is passed on. A stick that got no deviceBase (a V1 stick,
		 * or no BLUETOOTH_CONNECT permission) is reported unsupported.
		 */
		override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
			if (deviceVersionCallback != null) {
				deviceVersionCallback?.invoke(bluetoothDevice)
			}
			val device = deviceBase ?: return false
			for (service in gatt.services) {
				Log.d(TAG, "Services:" + gatt.services)
				for (characteristic in service.characteristics) {
					Log.v(TAG, "checking characteristic " + characteristic.uuid)
					device.handleCharacteristicDiscovered(characteristic)
				}
			}
			// Returning false makes the library treat the device as unsupported and disconnect.
			return device.characteristicsFound()
		}

		override fun initialize() {
			super.initialize()
			if (createDeviceCallback != null) {
				// From Android 12, reading the device name needs BLUETOOTH_CONNECT. Without it,
				// createDeviceCallback is skipped and initialisation still continues.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
					ActivityCompat.checkSelfPermission(appCtx,
						Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
					Log.e(BlueToothConnection.TAG, "Initialize Device Failed! Missing BLUETOOTH_CONNECT Permission")
					return
				}
				createDeviceCallback!!.invoke(bluetoothDevice.name)
			}
		}
	}

	/**
	 * Send a command to the BivyStick.
	 */
	fun sendCommand(command: CommandItem, prioritize: Boolean) {
		// Commands sent while disconnected are dropped without any callback.
		if (isConnected) {
			if (command.isWriteCommand) {
				val writeCommand = command as WriteCommand
				// If getCommand() returns null data, ignore it to prevent errors.
				if (writeCommand.command == null) {
					return
				}

				// Send a priority command by canceling the queue.
				if (prioritize) {
					Log.d(TAG, "Cancel Queue!")
					// This drops every request still queued so the prioritised write runs next.
					// The prioritised path also skips checkCommandBivyExpAndAlertCallback.
					cancelQueue()
					sendWriteCommand(writeCommand)
				} else {
					// Let the registered callback check the command and alert if needed.
					checkCommandBivyExpAndAlertCallback?.invoke(writeCommand)
					Log.d(TAG, "sendWriteCommand")
					sendWriteCommand(writeCommand)
				}
			} else {
				Log.d(TAG, "sendReadCommand")
				sendReadCommand(command as ReadCommand)
			}
		}
	}

	/** Send a write command to the BivyStick. */
	private fun sendWriteCommand(command: WriteCommand) {
		// The SOS callback fires when the write is queued, before the result is known.
		if (command.isSosInit) {
			Log.d(TAG, "SOS INITIATED")
			// Notify the registered SOS callback.
			sosCommandCallback?.invoke()
		}

		Log.d(TAG, "Command data: " + if (command.command != null) Arrays.toString(command.command) else null)
		// Commands longer than 20 bytes are split into MTU-sized packets by the library. At the
		// default MTU of 23 that is 20 bytes per packet, so 45 bytes go out as 20 + 20 + 5.
		if (command.command!!.size > MAX_WRITE_LENGTH) {
			writeCharacteristic(deviceBase!!.customWriteCharacteristic, command.command)
				.split()
				.done { writeCommandSuccess(command) }
				.fail { _: BluetoothDevice?, status: Int -> writeCommandFailed(status, command) }
				.enqueue()
		} else {
			writeCharacteristic(deviceBase!!.customWriteCharacteristic, command.command)
				.done { writeCommandSuccess(command) }
				.fail { _: BluetoothDevice?, status: Int -> writeCommandFailed(status, command) }
				.enqueue()
		}
	}

	/** Handle a failed write command to the BivyStick. */
	private fun writeCommandFailed(status: Int, command: WriteCommand) {
		// Only status -7 triggers a retry. Each -7 failure schedules another attempt after 2 s, so
		// a command keeps being resent for as long as writes fail this way. SOS messages are
		// resent as prioritised, which cancels the queue again. A message that fails any other
		// way is not resent; the failed callback is told of it either way.
		if (status == FailCallback.REASON_CANCELLED) {
			if (command.isCommandMessage) {
				// Notify the registered callback that sending the message failed.
				messageSentFailedCallback?.invoke(command)
			}
			// Attempt to resend the message.
			Handler(Looper.getMainLooper()).postDelayed({ sendCommand(command, command.isSosMessage) }, 2000L)
		} else if (command.isCommandMessage) {
			messageSentFailedCallback?.invoke(command)
		}
		Log.e(TAG, "Write Command error: $status")
	}

	/** Handle a successful write command. */
	private fun writeCommandSuccess(command: WriteCommand) {
		Log.d(TAG, "Bivy-Write Command done successfully with value: " + Arrays.toString(
			command.command))
		// Pass the sent command to the registered success callback.
		onWriteCommandSuccessCallback?.invoke(command)
	}

	/** Send a read command to the BivyStick. */
	fun sendReadCommand(command: ReadCommand) {
		if (isConnected) {
			Log.d(TAG, "sendReadCommand")
			readCharacteristic(command.characteristic)
				.with { device, data -> readCommandSuccess(data, command) }
				.done { Log.d(TAG, "Read Command done successfully") }
				.fail { device: BluetoothDevice?, status: Int -> readCommandFailed(status, command) }
				.enqueue()
		} else {
			Log.e(TAG, "BivyStick not connected!")
		}
	}

	/** Handle a failed read command to the BivyStick. */
	private fun readCommandFailed(status: Int, command: ReadCommand) {
		if (deviceBase != null) {
			Log.e(TAG, "Read Command error: " + status + ". Characteristic :" + deviceBase!!.responseCharacteristicBSV1)
		}
		// Read retries wait 1 s, never cancel the queue, and repeat on every -7 failure.
		if (status == FailCallback.REASON_CANCELLED) {
			Handler(Looper.getMainLooper()).postDelayed({ sendCommand(command, false) },
				1000L)
		}
	}

	/** Handle a successful read command. */
	private fun readCommandSuccess(data: Data, command: ReadCommand) {
		Log.d(TAG, "onDataReceived: " + Arrays.toString(data.value!!))
		if (deviceBase != null) {
			deviceBase!!.handleCharacteristicValueUpdated(data, command.characteristic.uuid)
		}
		// Check if there are more pending messages after reading the logs.
		// If pendingMessages is greater than 0, there are still messages to read.
		val bivyStickVersion = BivyStickDeviceData.connectedBivyStickVersion
		// Reads repeat only for the "BIVY" version while pendingMessages > 0. Only BSV1
		// notifications update that count, so the loop continues until a notification reports
		// zero.
		if (bivyStickVersion?.versionName == "BIVY" && pendingMessages > 0) {
			sendReadCommand(command)
		}
	}

	override fun onDeviceDisconnecting(device: BluetoothDevice) {
		Log.d(TAG, "Device disconnecting")
	}

	override fun onDeviceDisconnected(device: BluetoothDevice, reason: Int) {
		Log.d(TAG, "#onDeviceDisconnected, reason: $reason")
		// The device object is cleared on every disconnect, so setDeviceBase must be called again
		// before the next connection.
		deviceBase = null
		connectionCallback?.invoke(BivyStickState.STATE_DISCONNECTED.value, null)
	}

	override fun onDeviceReady(device: BluetoothDevice) {
		Log.d(TAG, "#onDeviceReady")
		connectionCallback?.invoke(BivyStickState.STATE_READY.value, null)
	}

	override fun onDeviceConnected(device: BluetoothDevice) {
		Log.d(TAG, "#onDeviceConnected")
		connectionCallback?.invoke(BivyStickState.STATE_CONNECTED.value, null)
		// Constant scanning switched on after a failed connect is turned off again here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			// On Android 14 and later, stop constant scanning once connected.
			BivyStickStaticVariables.scanConstantly = false
		}
	}

	override fun onDeviceFailedToConnect(device: BluetoothDevice, reason: Int) {
		Log.d(TAG, "#onDeviceFailedToConnect")
		connectionCallback?.invoke(BivyStickState.STATE_FAILED_TO_CONNECT.value, null)

		// On Android 14 and later, keep scanning for up to an hour until a device is found.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			// Only reason -1 on Android 14+ restarts the scan, for 60 * 60 = 3600 seconds, with
			// constant scanning switched on.
			if (reason == ConnectionObserver.REASON_UNKNOWN) {
				BivyStickStaticVariables.scanConstantly = true
				discoverAndConnectDevice(60 * 60F)
			}
		}
	}

	override fun onDeviceConnecting(device: BluetoothDevice) {
		Log.d(TAG, "#onDeviceConnecting")
		connectionCallback?.invoke(BivyStickState.STATE_CONNECTING.value, null)
	}

	fun getDevice(): DeviceBase? {
		return deviceBase
	}

	fun getDeviceDataImei(): String? {
		return BivyStickDeviceData.serialNumber.value
	}

	fun getCurrentSignalStrength(): Int {
		return BivyStickDeviceData.signalStrength
	}

	fun getCurrentBatteryLevel(): Int {
		return BivyStickDeviceData.batteryLevel
	}

	fun setConnectionCallback(callback: (Int?, Int?) -> Unit) {
		connectionCallback = callback
	}

	fun getConnectionCallback(): ((Int?, Int?) -> Unit)? {
		return connectionCallback
	}

	fun setCreateDeviceCallback(callback: (String) -> Unit) {
		createDeviceCallback = callback
	}

	fun getCreateDeviceCallback(): ((String) -> Unit?)? {
		return createDeviceCallback
	}

	fun setSyncServiceCallback(callback: () -> Unit) {
		syncServiceCallback = callback
	}

	fun getSyncServiceCallback(): (() -> Unit)? {
		return syncServiceCallback
	}

	fun setOnWriteCommandSuccessCallback(callback: (WriteCommand) -> Unit) {
		onWriteCommandSuccessCallback = callback
	}

	fun getOnWriteCommandSuccessCallback(): ((WriteCommand) -> Unit)? {
		return onWriteCommandSuccessCallback
	}

	fun setMessageSentFailedCallback(callback: (WriteCommand) -> Unit) {
		messageSentFailedCallback = callback
	}

	fun getMessageSentFailedCallback(): ((WriteCommand) -> Unit)? {
		return messageSentFailedCallback
	}

	fun setCheckCommandBivyExpAndAlertCallback(callback: (WriteCommand) -> Unit) {
		checkCommandBivyExpAndAlertCallback = callback
	}

	fun getCheckCommandBivyExpAndAlertCallback(): ((WriteCommand) -> Unit)? {
		return checkCommandBivyExpAndAlertCallback
	}

	fun setDeviceVersionCallback(callback: (BluetoothDevice) -> Unit) {
		deviceVersionCallback = callback
	}

	fun getDeviceVersionCallback(): ((BluetoothDevice) -> Unit)? {
		return deviceVersionCallback
	}

	fun setSosCommandCallback(callback: () -> Unit) {
		sosCommandCallback = callback
	}

	fun getSosCommandCallback(): (() -> Unit)? {
		return sosCommandCallback
	}

	fun setDeviceBase(device: DeviceBase){
		deviceBase = device
	}
}
