/*
 * Acts as a single shared device driver that turns GATT characteristic discovery, notifications
 * and reads into device state and callbacks, and builds the byte commands sent back to the device.
 * Discovery stores the battery, custom write and custom notify characteristics, and
 * characteristicsFound reports ready only once all three are seen. Notifications on the notify
 * characteristic are reassembled from a 3-byte header into incomingBufferData, then dispatched on
 * the payload's first byte to update BivyStickDeviceData and fire DeviceBase callbacks. Outgoing
 * commands are framed with lead byte 0x96 and a little-endian 2-byte payload length.
 * pendingOutgoingMessages and pendingInboundMessage tie sent-message tracking and one-at-a-time
 * retrieval of queued messages to buffer-info responses, and reset clears this state between
 * connections.
 */
package com.syrolix.bivy.bluetooth.bivystickv2

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log

import com.application.aware.safetylink.bivy.sdk.Transform
import com.syrolix.bivy.bluetooth.BivyStickDeviceData
import com.syrolix.bivy.bluetooth.BlueToothConnection
import com.syrolix.bivy.bluetooth.CommandItem
import com.syrolix.bivy.bluetooth.DeviceBase
import com.syrolix.bivy.bluetooth.GetMessage
import com.syrolix.bivy.bluetooth.GetMessages
import com.syrolix.bivy.bluetooth.ModemImei
import com.syrolix.bivy.bluetooth.OutboundMessage
import com.syrolix.bivy.bluetooth.ReadCommand
import com.syrolix.bivy.bluetooth.ResponseMessages
import com.syrolix.bivy.bluetooth.SatSignal
import com.syrolix.bivy.bluetooth.SendMessages
import com.syrolix.bivy.bluetooth.SetMessages
import com.syrolix.bivy.bluetooth.Sos
import com.syrolix.bivy.bluetooth.SosState
import com.syrolix.bivy.bluetooth.WriteCommand

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Arrays
import java.util.GregorianCalendar
import java.util.UUID

import no.nordicsemi.android.ble.data.Data

object BivystickV2 : DeviceBase()  {
    private const val TAG = "BivystickV2"

    /**
     * The standard Bluetooth SIG Battery Level characteristic. The two custom UUIDs below are the
     * command write and notification characteristics, matched by equality in discovery and
     * notification routing.
     */
    private val BATTERY_LEVEL_UUID = UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB")
    private val CUSTOM_WRITE_UUID = UUID.fromString("6A7C1902-9D85-4C27-B811-4F4EF0BA1B56")
    private val CUSTOM_NOTIFY_ME_UUID = UUID.fromString("6A7C1901-9D85-4C27-B811-4F4EF0BA1B56")

    /**
     * These three are only exposed through the BSV2 getters near the end of this object.
     */
    var modelNumberChar: BluetoothGattCharacteristic? = null

    var firmwareVersionChar: BluetoothGattCharacteristic? = null

    var manufacturerChar: BluetoothGattCharacteristic? = null

    var batterLevelChar: BluetoothGattCharacteristic? = null
    var writeCharacteristic: BluetoothGattCharacteristic? = null
    var notifyMeCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Each flag is set once its characteristic is stored in handleCharacteristicDiscovered.
     * characteristicsFound needs all three, and reset clears them.
     */
    var batteryLevelCharDiscovered = false
    var customNotifyMeCharDiscovered = false
    var customWriteCharDiscovered = false
    /**
     * Count of outgoing messages still waiting on the device. finalizeCommand raises it for
     * command messages, and buffer-info responses lower it to the device's reported count.
     */
    private var pendingOutgoingMessages = 0
    /**
     * Inbound messages still to pull. It is set from a buffer-info response and decremented per
     * RESPONSE_INBOUND_MESSAGE, so each reply triggers the next request until it reaches zero.
     */
    private var pendingInboundMessage = 0
    /**
     * Reassembly state. Data holds the frame payload without its 3-byte header, Size counts bytes
     * stored so far, and TargetSize is the payload length announced by the header (0 means no
     * frame in progress).
     */
    var incomingBufferData = ByteArray(512)
    var incomingBufferSize = 0
    var incomingBufferTargetSize = 0
    /**
     * Battery notifications re-read the cached characteristic value through updateBatteryLevel
     * rather than using data. Notify-characteristic data goes to the reassembly path, and any
     * other UUID is ignored.
     */
    override fun handleCharacteristicChangedBSV2(data: Data, characteristicUUID: UUID) {
        if (characteristicUUID == BATTERY_LEVEL_UUID) {
            Log.d(TAG, "handleCharacteristicValueUpdated: BATTERY_LEVEL")
            updateBatteryLevel()
        } else if (characteristicUUID == CUSTOM_NOTIFY_ME_UUID) {
            Log.d(TAG, "#handleCharacteristicChanged: CUSTOM_NOTIFY_ME")
            handleCharacteristicValueUpdated(data, characteristicUUID)
        }
    }

    override fun handleCharacteristicValueUpdated(data: Data, characteristicUUID: UUID?) {
        val bytes = data.value
        Log.d(TAG, "handleCharacteristicValueUpdated: data = ${if (bytes != null) Arrays.toString(bytes) else null}")
        val value = data.value
        // A frame starts with a notification longer than 3 bytes while no frame is pending. Its
        // header gives the target length, and its remaining bytes start the payload. Later
        // notifications are appended until the target is reached. Example: header length 40 in a
        // 20-byte packet stores 17. The next 20 bytes bring it to 37, and the next to 57, which is
        // at least 40, so the frame is dispatched.
        if (characteristicUUID == CUSTOM_NOTIFY_ME_UUID) {
            if (incomingBufferSize < incomingBufferTargetSize)
            {
                // Grows the buffer before copying so payloads longer than 512 bytes still fit.
                ensureIncomingCapacity(incomingBufferSize + value!!.size)
                value.copyInto(incomingBufferData, incomingBufferSize, 0, value.size)
                incomingBufferSize += value.size
            }
            else if (value!!.size > 3)
            {
                incomingBufferTargetSize = Transform.getShortInt(value, 1)
                incomingBufferSize = 0
                // The header bytes (offsets 0 to 2) are skipped, so payload byte 0 is the message
                // type used for dispatch below.
                ensureIncomingCapacity(value.size - 3)
                value.copyInto(incomingBufferData,0,3, value.size)
                incomingBufferSize = value.size-3
            }

            // A zero target never dispatches. Since Size is then at least Target, the next long
            // packet starts a fresh frame. Bytes received past the target stay in the buffer and
            // are cleared by the reset at the end of this block.
            if (incomingBufferTargetSize > 0 && incomingBufferSize >= incomingBufferTargetSize) {
                val messageType = incomingBufferData[0]
                if (messageType == ResponseMessages.RESPONSE_APP_TIMER_TICK.value) {
                    Log.d(
                            TAG,
                            "handleCharacteristicValueUpdated: RESPONSE_APP_TIMER_TICK"
                    )
                    // Returns before the buffer reset at the end, so Size and Target keep their
                    // values. The next packet longer than 3 bytes then starts a new frame because
                    // Size is already at least Target.
                    return
                } else if (messageType == ResponseMessages.RESPONSE_SAT_SIGNAL.value) {
                    // The strength comes from payload byte 1 as a char. Its code is stored in
                    // BivyStickDeviceData before the callback is told.
                    val sig = SatSignal(incomingBufferData[0], incomingBufferData[1].toInt().toChar())
                    Log.d(
                            TAG,
                            "handleCharacteristicValueUpdated: RESPONSE_SAT_SIGNAL value: ${incomingBufferData[1].toInt()}"
                    )
                    BivyStickDeviceData.signalStrength = sig.strength!!.code
                    if (signalStrengthChangedCallback != null)
                        signalStrengthChangedCallback!!(sig.strength!!.code)
                } else if (messageType == ResponseMessages.RESPONSE_SOS_STATE.value) {
                    Log.d(
                            TAG,
                            "handleCharacteristicValueUpdated: RESPONSE_SOS_STATE"
                    )
                    val sosState = SosState(ResponseMessages.RESPONSE_SOS_STATE.value, incomingBufferData[1].toInt().toChar())
                    Log.d(TAG, "#RESPONSE_SOS_STATE: ${sosState.sosActive}")

                    if (SOSStateChangedCallback != null)
                        // The callback gets the raw payload byte 1 widened to Int, not the parsed
                        // SosState.
                        SOSStateChangedCallback!!(incomingBufferData[1].toInt())


                } else if (messageType == ResponseMessages.RESPONSE_MESSAGE_BUFFER_INFO.value) {
                    // Payload layout: type byte, then three Transform.getInt values at offsets 1,
                    // 5 and 9 for inbound count, device-side pending-sent count and buffer info.
                    val pendingInboundMessages = Transform.getInt(incomingBufferData, 1)
                    val pendingSentMessages = Transform.getInt(incomingBufferData, 5)
                    val bufferInfo = Transform.getInt(incomingBufferData, 9)
                    BivyStickDeviceData.bufferInfo = bufferInfo

                    // A drop below the locally tracked count means at least one message left the
                    // device, so messageSentCallback(true) fires. Either way the local count is
                    // synced to the device's. Example: tracked 2, device reports 1, so the
                    // callback gets true and the count becomes 1.
                    if (pendingSentMessages < pendingOutgoingMessages) {
                        pendingOutgoingMessages = pendingSentMessages;
                        if (messageSentCallback != null)
                            messageSentCallback!!(true)
                    } else
                        pendingOutgoingMessages = pendingSentMessages;

                    // Starts the pull loop: one GET_QUEUED_MESSAGE request now, and each
                    // RESPONSE_INBOUND_MESSAGE requests the next while the counter stays positive.
                    if (pendingInboundMessages > 0) {
                        pendingInboundMessage = pendingInboundMessages
                        val getCommand = createCommandGetMessagesWaitingToBeRetrieved()
                        BlueToothConnection.sendCommand(getCommand, false)
                    }
                    // Checked after syncing, so a report of 0 can fire true and then false in the
                    // same response.
                    if (pendingOutgoingMessages == 0 && messageSentCallback != null)
                        messageSentCallback!!(false)


                } else if (messageType == ResponseMessages.RESPONSE_MODEM_IMEI.value) {
                    if (incomingBufferSize > 0) {
                        // The IMEI text is every payload byte after the type byte, decoded by
                        // Kotlin's String(ByteArray) as UTF-8.
                        val imei = ModemImei(incomingBufferData.get(0), String(incomingBufferData.copyOfRange(1, incomingBufferSize)))
                        Log.d(TAG, "handleCharacteristicValueUpdated: RESPONSE_MODEM_IMEI:" + imei.imei)
                        BivyStickDeviceData.serialNumber.postValue(imei.imei)
                        imeiReceivedCallback?.invoke(imei.imei)
                    }
                } else if (messageType == ResponseMessages.RESPONSE_INBOUND_MESSAGE.value) {
                    // Payload layout is type byte, a 2-byte size at offset 1, then the message
                    // bytes from offset 3. The callback gets all bytes from offset 3 to the stored
                    // end, with their count, not the header's size field.
                    val messageData = incomingBufferData.copyOfRange(3, incomingBufferSize)
                    val messageSize = Transform.getShortInt(incomingBufferData, 1)
                    if (messageSize > 0) {
                        Log.d(
                                TAG, "handleCharacteristicValueUpdated: RESPONSE_INBOUND_MESSAGE: " +
                                "messgeType: " + messageData[0] + ", dataSize: " + messageData.size + ", data: " + Arrays.toString(messageData)
                        )
                        if (handleMessageDataCallback != null)
                            handleMessageDataCallback!!(messageData, messageData.size)
                    }
                    // Decrements even when the size field is 0. Example: a buffer-info count of 3
                    // leads to two more requests as the counter goes 3, 2, 1, 0.
                    pendingInboundMessage--
                    if (pendingInboundMessage > 0) {
                        val getCommand = createCommandGetMessagesWaitingToBeRetrieved()
                        BlueToothConnection.sendCommand(getCommand, false)
                    }
                } else if (messageType == ResponseMessages.RESPONSE_FIRMWARE_VERSION.value) {
                    // The firmware text starts at payload offset 3, skipping the type byte and the
                    // two bytes after it.
                    val firmware = String(incomingBufferData.copyOfRange(3, incomingBufferSize))
                    BivyStickDeviceData.setFirmware(firmware)
                    Log.d(TAG, "handleCharacteristicValueUpdated: RESPONSE_FIRMWARE_VERSION firmware version: $firmware")
                } else if (messageType == ResponseMessages.RESPONSE_CHARGE_PORT_INFO.value) {
                    val msg = incomingBufferData.copyOfRange(0, incomingBufferSize)
                    val chargePortInfo = msg[1].toInt()
                    // Any nonzero payload byte 1 is posted as charging.
                    BivyStickDeviceData.isDeviceCharging.postValue(chargePortInfo != 0)
                    Log.d(TAG, "Charging port info: $chargePortInfo")
                } else if (messageType == ResponseMessages.RESPONSE_LOCATION.value) {
                    // msg drops the type byte, so offsets here are one less than in the payload:
                    // date and time bytes 0 to 5, latitude at 6, longitude at 10.
                    val msg = incomingBufferData.copyOfRange(1, incomingBufferSize)
                    Log.d(TAG, "handleCharacteristicValueUpdated: RESPONSE_LOCATION")
                    // The year byte is an offset from 2000, so 24 gives 2024.
                    val year = msg[0] + 2000
                    val month = msg[1].toInt() - 1 // sent as 1-12, GregorianCalendar counts from 0
                    val day = msg[2].toInt()
                    val hour = msg[3].toInt()
                    val minute = msg[4].toInt()
                    val second = msg[5].toInt()
                    // GregorianCalendar reads these fields in the phone's default time zone.
                    val time = GregorianCalendar(year, month, day, hour, minute, second).timeInMillis
                    // Raw coordinates are scaled by 1e-7, so a raw value of 473000000 becomes
                    // 47.3.
                    val latitude = Transform.getUnconvertedFloat(msg, 6) * 0.0000001f
                    val longitude = Transform.getUnconvertedFloat(msg, 10) * 0.0000001f
                    if (locationCallback != null)
                        locationCallback?.invoke(time, latitude, longitude)
                } else if (messageType == ResponseMessages.RESPONSE_TRACKING_STATE.value) {
                    // Byte 1 selects the event: 0 is a check-in press, 1 reports tracking on as 1,
                    // 2 reports tracking off as 0, and other values are ignored.
                    val trackingState = incomingBufferData.copyOfRange(0, incomingBufferSize)[1]
                    Log.d(TAG, "handleCharacteristicValueUpdated: RESPONSE_TRACKING_STATE state: " + trackingState)
                    if (trackingState.toInt() == 0) {
                        if (checkInPressedCallback != null)
                            checkInPressedCallback!!()
                    } else if (trackingState.toInt() == 1) {
                        if (trackingStateChangedCallback != null)
                            trackingStateChangedCallback!!(1)
                    } else if (trackingState.toInt() == 2) {
                        if (trackingStateChangedCallback != null)
                            trackingStateChangedCallback!!(0)
                    }
                }
                // Clearing both marks the frame consumed, so the next notification longer than 3
                // bytes starts a new frame.
                incomingBufferTargetSize = 0
                incomingBufferSize = 0
            }
        } else if (characteristicUUID == BATTERY_LEVEL_UUID) {
            Log.d(TAG, "handleCharacteristicValueUpdated: BATTERY_LEVEL")
            updateBatteryLevel()
        }

    }

    /**
     * Grows to exactly the required size and keeps existing bytes. The buffer never shrinks here,
     * and only reset replaces it with a fresh 512-byte array.
     */
    private fun ensureIncomingCapacity(required: Int) {
        if (required > incomingBufferData.size) {
            incomingBufferData = incomingBufferData.copyOf(required)
        }
    }

    /**
     * Stores the characteristic in the slot matching its UUID and sets its discovered flag. Any
     * UUID not handled here is only logged.
     */
    override fun handleCharacteristicDiscovered(characteristic: BluetoothGattCharacteristic) {
        if (characteristic.uuid == BATTERY_LEVEL_UUID) {
            Log.d(TAG, "handleCharacteristicDiscovered: BATTERY LEVEL value: ${characteristic.value}")
            batterLevelChar = characteristic
            batteryLevelCharDiscovered = true
        } else if (characteristic.uuid == CUSTOM_WRITE_UUID) {
            Log.d(TAG, "handleCharacteristicDiscovered: CUSTOM WRITE value: ${characteristic.value}")
            writeCharacteristic = characteristic
            customWriteCharDiscovered = true
        } else if (characteristic.uuid == CUSTOM_NOTIFY_ME_UUID) {
            Log.d(TAG, "handleCharacteristicDiscovered: CUSTOM NOTIFY ME value: ${characteristic.value}")
            notifyMeCharacteristic = characteristic
            customNotifyMeCharDiscovered = true
        } else {
            Log.e(TAG, "Bluetooth characteristic with ID: ${characteristic.uuid}  not found!")
        }
    }

    @Synchronized
    override fun createCommandChargePortInfo(): CommandItem {
        Log.d(TAG, "#createCommandChargePortInfo")
        // create new get message to add it to blue tooth item
        val charPortInfoMessage = GetMessage(GetMessages.GET_CHARGE_PORT_INFO.value)
        // The buffer is sized from sizeOf(), but only the type byte is written.
        // createWriteCommandItem then prepends the 3-byte frame header.
        val buffer = ByteBuffer.allocate(charPortInfoMessage.sizeOf())
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.put(charPortInfoMessage.messageType!!)
        return createWriteCommandItem(charPortInfoMessage.sizeOf(), buffer.array())
    }

    @Synchronized
    override fun createCommandGetIMEINumber(): CommandItem {
        // create new get message to add it to blue tooth item
        val imeiMessage = GetMessage()
        imeiMessage.messageType = GetMessages.GET_MODEM_IMEI.value
        val buffer = ByteBuffer.allocate(imeiMessage.sizeOf())
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.put(imeiMessage.messageType!!)
        return createWriteCommandItem(imeiMessage.sizeOf(), buffer.array())
    }

    @Synchronized
    override fun createCommandSetTrackingInterval(minutes: Short): CommandItem {
        // The payload is exactly 3 bytes: SET_TRACKING, the low byte of minutes (30 becomes 0x1E),
        // and a zero byte.
        val buffer = ByteBuffer.allocate(3)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.put(SetMessages.SET_TRACKING.value)
        buffer.put(minutes.toByte())
        buffer.put(0.toByte())
        return createWriteCommandItem(3, buffer.array())
    }

    @Synchronized
    override fun createCommandGetBatteryStatus(): CommandItem? {
        Log.d(TAG, "#createCommandGetBatteryStatus")
        // Unlike the other commands, this reads the battery characteristic directly. It returns
        // null until that characteristic has been discovered.
        return if (batterLevelChar != null) ReadCommand(batterLevelChar!!) else null
    }

    @Synchronized
    override fun createCommandGetFirmwareVersion(): CommandItem {
        Log.d(TAG, "#createCommandGetFirmwareVersion")
        // create new get message to add it to blue tooth item
        val firmwareVersionMessage = GetMessage()
        firmwareVersionMessage.messageType = GetMessages.GET_FIRMWARE_VERSION.value
        val buffer = ByteBuffer.allocate(firmwareVersionMessage.sizeOf())
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.put(firmwareVersionMessage.messageType!!)
        return createWriteCommandItem(firmwareVersionMessage.sizeOf(), buffer.array())
    }

    @Synchronized
    fun updateBatteryLevel() {
        // Converts the cached characteristic bytes with littleEndianConversion. A null value or a
        // percent of 0 or less skips the update entirely.
        val batteryPercent = batterLevelChar?.value?.let { littleEndianConversion(it) }
        if (batteryPercent != null && batteryPercent > 0) {
            Log.d(TAG, "#updateBatteryLevel battery level: $batteryPercent")
            // Maps percent to a 1 to 5 level with strict thresholds: 81 gives 5, 55 gives 3, and
            // 20 gives 1.
            BivyStickDeviceData.batteryLevel = when {
                batteryPercent > 80 -> 5
                batteryPercent > 60 -> 4
                batteryPercent > 50 -> 3
                batteryPercent > 20 -> 2
                else -> 1
            }
            if (batteryStatusChangedCallback != null)
                batteryStatusChangedCallback!!(BivyStickDeviceData.batteryLevel, batteryPercent)
        }
    }

    @Synchronized
    override fun createCommandGetSignalStrength(): CommandItem {
        Log.d(TAG, "#createCommandGetSignalStrength")
        val sigMessage = GetMessage(GetMessages.GET_LAST_SIGNAL.value)
        val buffer = ByteBuffer.allocate(sigMessage.sizeOf())
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.put(sigMessage.messageType!!)
        return createWriteCommandItem(sigMessage.sizeOf(), buffer.array())
    }

    @Synchronized
    override fun createCommandCheckMessagesWaitingToBeSent(): CommandItem {
        Log.d(TAG, "#createCommandCheckMessagesWaitingToBeSent")
        val messagesWaitingToBeSentMessage = GetMessage(GetMessages.GET_MESSAGE_BUFFER_INFO.value)
        val buffer = ByteBuffer.allocate(messagesWaitingToBeSentMessage.sizeOf())
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.put(messagesWaitingToBeSentMessage.messageType!!)
        return createWriteCommandItem(messagesWaitingToBeSentMessage.sizeOf(), buffer.array())
    }

    @Synchronized
    override fun createCommandGetMessagesWaitingToBeRetrieved(): CommandItem {
        Log.d(TAG, "#createCommandGetMessagesWaitingToBeRetrieved")
        // Each call asks for one queued message. The inbound-message handler calls it again while
        // pendingInboundMessage stays positive.
        val getNextUnreadMessage = GetMessage(GetMessages.GET_QUEUED_MESSAGE.value)
        val buffer = ByteBuffer.allocate(getNextUnreadMessage.sizeOf())
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.put(getNextUnreadMessage.messageType!!)
        return  createWriteCommandItem(getNextUnreadMessage.sizeOf(), buffer.array())

    }

    @Synchronized
    override fun createCommandActivateSOS(active: Boolean): CommandItem {
        // Payload: SET_SOS, 1 or 0 for active, then the fixed bytes 0 and 1, in a buffer sized by
        // Sos().sizeOf().
        val sosSize = Sos().sizeOf()
        val buffer = ByteBuffer.allocate(sosSize)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.put(SetMessages.SET_SOS.value)
        if (active)
            buffer.put(1.toByte())
        else
            buffer.put(0.toByte())
        buffer.put(0.toByte())
        buffer.put(1.toByte())
        return createWriteCommandItem(sosSize, buffer.array())
    }

    /**
     * Frames a payload as lead byte 0x96, totalDataSize as a little-endian short, then the
     * payload. Example: a 1-byte payload gives a 4-byte command of 0x96, 1, 0 and the type. Null
     * flags leave WriteCommand's own defaults untouched.
     */
    private fun createWriteCommandItem(totalDataSize: Int, commandData: ByteArray, isSosMessage: Boolean? = null, isSosInit: Boolean? = null, isCommandMessage: Boolean? = null, reqActiveBivyStick: Boolean? = null): CommandItem {
        // Set command data
        val buffer = ByteBuffer.allocate(3 + totalDataSize)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.put(0x96.toByte())
        buffer.putShort(totalDataSize.toShort())
        buffer.put(commandData)

        val bluetoothCommand = WriteCommand()
        bluetoothCommand.isWriteCommand = true
        bluetoothCommand.command = buffer.array()
        if (isSosMessage != null)
            bluetoothCommand.isSosMessage = isSosMessage
        if (isSosInit != null)
            bluetoothCommand.isSosInit = isSosInit
        if (isCommandMessage != null)
            bluetoothCommand.isCommandMessage = isCommandMessage
        if (reqActiveBivyStick != null)
            bluetoothCommand.requiresActiveBivyStick = reqActiveBivyStick
        Log.d(TAG, "createWriteCommandItem: totalDataSize: $totalDataSize, commandData: ${Arrays.toString(commandData)}")
        return  bluetoothCommand
    }

    /**
     * Wraps raw data in a SEND_MESSAGE frame. The outer length is data size plus 3, covering the
     * type byte and the inner 2-byte size. Example: 10 data bytes give a 16-byte command, with
     * outer length 13 and inner size 10.
     */
    private fun createWriteOutboundMessage(commandData: ByteArray, isSosMessage: Boolean? = null, isSosInit: Boolean? = null, isCommandMessage: Boolean? = null, reqActiveBivyStick: Boolean? = null): WriteCommand {
        // Set command data
        val buffer = ByteBuffer.allocate(6 + commandData.size)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.put(0x96.toByte())
        buffer.putShort((commandData.size+3).toShort())
        buffer.put(SendMessages.SEND_MESSAGE.value)
        buffer.putShort(commandData.size.toShort())
        buffer.put(commandData)
        val bluetoothCommand = WriteCommand()
        bluetoothCommand.isWriteCommand = true
        bluetoothCommand.command = buffer.array()
        if (isSosMessage != null)
            bluetoothCommand.isSosMessage = isSosMessage
        if (isSosInit != null)
            bluetoothCommand.isSosInit = isSosInit
        if (isCommandMessage != null)
            bluetoothCommand.isCommandMessage = isCommandMessage
        if (reqActiveBivyStick != null)
            bluetoothCommand.requiresActiveBivyStick = reqActiveBivyStick
        return  bluetoothCommand
    }

    /**
     * Uses the same SEND_MESSAGE layout as createWriteOutboundMessage but always sets all four
     * flags. When isCommandMessage is true it also counts the message in pendingOutgoingMessages,
     * which buffer-info responses later compare against the device's count.
     */
    override fun finalizeCommand(
        message: OutboundMessage,
        isSosMessage: Boolean,
        isSosInit: Boolean,
        isCommandMessage: Boolean,
        reqActiveBivyStick: Boolean
    ): CommandItem {
        // Set command data
        val buffer = ByteBuffer.allocate(6 + message.data!!.size)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.put(0x96.toByte())
        buffer.putShort((3+message.data!!.size).toShort())
        buffer.put(SendMessages.SEND_MESSAGE.value)
        buffer.putShort(message.data!!.size.toShort())
        buffer.put(message.data!!)
        val bluetoothCommand = WriteCommand()
        bluetoothCommand.isWriteCommand = true
        bluetoothCommand.command = buffer.array()
        bluetoothCommand.isSosMessage = isSosMessage
        bluetoothCommand.isSosInit = isSosInit
        bluetoothCommand.isCommandMessage = isCommandMessage
        bluetoothCommand.requiresActiveBivyStick = reqActiveBivyStick
        if (isCommandMessage)
            pendingOutgoingMessages++
        return bluetoothCommand
    }

    override val customWriteCharacteristic: BluetoothGattCharacteristic?
        get() = writeCharacteristic

    override val firmwareVersionCharacteristicBSV2: BluetoothGattCharacteristic?
        get() = firmwareVersionChar
    override val modelNumberCharacteristicBSV2: BluetoothGattCharacteristic?
        get() = modelNumberChar

    override val batteryLevelCharacteristicBSV2: BluetoothGattCharacteristic?
        get() = batterLevelChar

    override val manufacturerCharacteristicBSV2: BluetoothGattCharacteristic?
        get() = manufacturerChar
    override val notifyMeCharacteristicBSV2: BluetoothGattCharacteristic?
        get() = notifyMeCharacteristic

    /**
     * Only the battery, custom notify and custom write characteristics are required. The model,
     * firmware and manufacturer slots play no part.
     */
    override fun characteristicsFound(): Boolean {
        return batteryLevelCharDiscovered && customNotifyMeCharDiscovered && customWriteCharDiscovered

    }

    override val version: Int
        get() = 2

    override val sosPhoneNumber: String?
        get() = "9999999999"

    /**
     * Replacing the buffer and zeroing Size and Target discards any partly received frame.
     * Clearing the flags means discovery must run again before characteristicsFound returns true.
     */
    override fun reset() {
        batteryLevelCharDiscovered = false
        customNotifyMeCharDiscovered = false
        customWriteCharDiscovered = false
        batterLevelChar = null
        notifyMeCharacteristic = null
        modelNumberChar = null
        writeCharacteristic = null
        pendingOutgoingMessages = 0
        pendingInboundMessage = 0
        incomingBufferData = ByteArray(512)
        incomingBufferSize = 0
        incomingBufferTargetSize = 0
    }
}
