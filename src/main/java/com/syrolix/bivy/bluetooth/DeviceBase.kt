/*
 * Defines the shared contract for a Bluetooth LE device variant. Subclasses record GATT
 * characteristics as they are discovered, parse value updates delivered as Nordic BLE Data, and
 * build CommandItem objects. Parsed results reach the app through the nullable callback fields,
 * which the app fills with the setters below and subclasses invoke when a value changes. Many
 * members are open with a null or zero default, so a variant that lacks a feature returns null and
 * callers must check for it.
 */
package com.syrolix.bivy.bluetooth

import android.bluetooth.BluetoothGattCharacteristic
import java.util.UUID
import no.nordicsemi.android.ble.data.Data

abstract class DeviceBase  {
    /**
     * Defaults to 0; only a subclass that overrides this reports another value.
     */
    open val version: Int get() {
        return 0
    }
    /**
     * No-op unless a subclass overrides it.
     */
    open fun debugCustomTest() {}
    abstract fun characteristicsFound(): Boolean
    abstract fun reset()

    /**
     * Each callback stays null until set, so code that fires it must use a safe call such as
     * cb?.invoke(...); setting it again replaces the earlier callback rather than adding a second
     * one.
     */
    var mModemPowerStateChangedCB: ((Int)->Unit)? = null
    var mChargingStatusChangedCB: ((Boolean)->Unit)? = null
    var mBatteryVoltageChangedCB: ((Int)->Unit)? = null
    var mBatteryStatusChangedCB: ((Int, Int)->Unit)? = null
    var mSignalStrengthChangedCB: ((Int)->Unit)? = null
    var mImeiReceivedCB: ((String)->Unit)? = null
    var mMailboxCheckTimeChangedCB: (()->Unit)? = null
    var mReceiveDebugCB: ((ByteArray)->Unit)? = null
    var mFirmwareVersionReceivedCB: (()->Unit)? = null

    var mMessageSentCB: ((Boolean)->Unit)? = null
    var mMessageReceivedCB: (()->Unit)? = null
    var mMessageQueueSizeCB: ((Int)->Unit)? = null
    var mHandleMessageDataCB: ((ByteArray, Int)->Unit)? = null

    var mSOSStateChangedCB: ((Int)->Unit)? = null
    var mCheckInPressedCB: (()->Unit)? = null

    var mTrackingStateChangedCB: ((Int)->Unit)? = null
    var mLocationCB: ((Long, Float, Float)->Unit)? = null

    /**
     * Open accessors like this return null here, so a non-null characteristic comes only from an
     * overriding subclass and callers must handle null.
     */
    open val responseCharacteristicBSV1: BluetoothGattCharacteristic? get() {
        return null
    }
    abstract val sosPhoneNumber: String?

    abstract fun handleCharacteristicDiscovered(characteristic: BluetoothGattCharacteristic)

    /**
     * Each subclass decides how to parse an update; characteristicUUID may be null, so
     * implementations must not assume it is present.
     */
    abstract fun handleCharacteristicValueUpdated(data: Data, characteristicUUID: UUID?)
    /**
     * Returns 0 by default; the nullable Int return lets an override return null, which callers
     * can tell apart from this default.
     */
    open fun handleCharacteristicChangedBSV1(data: Data): Int? {
        return 0
    }


    /**
     * Each subclass turns an outbound message and these flags into a CommandItem, or returns null
     * when it builds none.
     */
    abstract fun finalizeCommand(
            message: OutboundMessage,
            isSosMessage: Boolean,
            isSosInit: Boolean,
            isCommandMessage: Boolean,
            reqActiveBivyStick: Boolean): CommandItem?
    

    open val batteryLevelCharacteristicBSV2: BluetoothGattCharacteristic? get() {
        return null
    }
    open fun handleCharacteristicChangedBSV2(data: Data, characteristicUUID: UUID) {  }
    
    open fun setFirmwareVersion(part: Int, value: String) { }
    
    open val notifyMeCharacteristicBSV2: BluetoothGattCharacteristic? get()
    {
        return null
    }
    
    open val incomingMessagesCharacteristicBSV1: BluetoothGattCharacteristic? get() {
        return null
    }
    open val customWriteCharacteristic: BluetoothGattCharacteristic? get() {
        return null
    }
    
    
    /**
     * Every subclass must supply the abstract factories, while the open ones return null unless
     * overridden; a null result means no command was built.
     */
    abstract fun createCommandCheckMessagesWaitingToBeSent(): CommandItem?
    abstract fun createCommandGetMessagesWaitingToBeRetrieved(): CommandItem?

    abstract fun createCommandGetIMEINumber(): CommandItem?
    abstract fun createCommandGetBatteryStatus(): CommandItem?
    abstract fun createCommandGetSignalStrength(): CommandItem?
    abstract fun createCommandGetFirmwareVersion(): CommandItem?
    open fun createCommandGetModemPowerStatus(): CommandItem?
    {
        return null
    }
    open fun createCommandActivateSOS(active: Boolean): CommandItem? {
        return null
    }
    open fun createCommandSetTrackingInterval(minutes: Short): CommandItem? {
        return null
    }

    open fun createCommandTurnModemOn(): CommandItem? {
        return null
    }
    open  fun createCommandTurnModemOff(): CommandItem? {
        return null
    }
    open fun createCommandCalibrateVoltage(): CommandItem? {
        return null
    }
    open fun createCommandReset(): CommandItem? {
        return null
    }
    open fun createCommandUpdateFirmware(): CommandItem? {
        return null
    }
    open fun createCommandSecondFirmwareVersion(): CommandItem?
    {
        return null
    }
    open fun createCommandResetQueue(): CommandItem? {
    return null
    }
    
    open fun createCommandChargePortInfo(): CommandItem? {
        return null
    }
    open val manufacturerCharacteristicBSV2: BluetoothGattCharacteristic? get() {
        return null
    }
    open val modelNumberCharacteristicBSV2: BluetoothGattCharacteristic? get() {
        return null
    }
    open val firmwareVersionCharacteristicBSV2: BluetoothGattCharacteristic? get() {
        return null
    }

    /**
     * Each setter replaces its field; some reads are exposed as get functions and others as
     * properties, but each returns the same field its setter wrote.
     */
    fun setModemPowerStateChangedCallback(callback: (Int)->Unit) { mModemPowerStateChangedCB = callback }
    fun getModemPowerStateChangedCallback(): ((Int)->Unit)? { return mModemPowerStateChangedCB }

    fun setChargingStatusChangedCallback(callback: (Boolean)->Unit) { mChargingStatusChangedCB = callback }
    fun getChargingStatusChangedCallback(): ((Boolean)->Unit)? { return mChargingStatusChangedCB }

    fun setBatteryVoltageChangedCallback(callback: (Int)->Unit) { mBatteryVoltageChangedCB = callback }
    fun getBatteryVoltageChangedCallback(): ((Int)->Unit)? { return mBatteryVoltageChangedCB }

    fun setBatteryStatusChangedCallback(callback: (Int, Int)->Unit) { mBatteryStatusChangedCB = callback }
    val batteryStatusChangedCallback: ((Int, Int)->Unit)? get() = mBatteryStatusChangedCB

    fun setSignalStrengthChangedCallback(callback: (Int)->Unit) { mSignalStrengthChangedCB = callback }
    val signalStrengthChangedCallback: ((Int)->Unit)? get() = mSignalStrengthChangedCB

    fun setImeiReceivedCallback(callback: (String)->Unit) { mImeiReceivedCB = callback }
    val imeiReceivedCallback: ((String)->Unit)? get() = mImeiReceivedCB

    fun setFirmwareVersionReceivedCallback(callback: ()->Unit) { mFirmwareVersionReceivedCB = callback }
    fun getFirmwareVersionReceivedCallback(): (()->Unit)? { return mFirmwareVersionReceivedCB }

    fun setMessageSentCallback(callback: (Boolean)->Unit) { mMessageSentCB = callback }
    val messageSentCallback: ((Boolean)->Unit)? get() = mMessageSentCB

    fun setMessageReceivedCallback(callback: ()->Unit) { mMessageReceivedCB = callback }
    fun getMessageReceivedCallback(): (()->Unit)? { return mMessageReceivedCB }

    fun setMailboxCheckTimeChangedCallback(callback: ()->Unit) { mMailboxCheckTimeChangedCB = callback }
    fun getMailboxCheckTimeChangedCallback(): (()->Unit)? { return mMailboxCheckTimeChangedCB }

    fun setMessageQueueSizeCallback(callback: (Int)->Unit) { mMessageQueueSizeCB = callback }
    fun getMessageQueueSizeCallback(): ((Int)->Unit)? { return mMessageQueueSizeCB }

    fun setHandleMessageDataCallback(callback: (ByteArray, Int)->Unit) { mHandleMessageDataCB = callback }
    val handleMessageDataCallback: ((ByteArray, Int)->Unit)? get() = mHandleMessageDataCB

    fun setReceivedDebugCallback(callback: (ByteArray)->Unit) { mReceiveDebugCB = callback }
    fun getReceivedDebugCallback(): ((ByteArray)->Unit)? { return mReceiveDebugCB }

    fun setSOSStateChangedCallback(callback: (Int)->Unit) { mSOSStateChangedCB = callback }
    val SOSStateChangedCallback: ((Int)->Unit)? get() = mSOSStateChangedCB

    fun setCheckInPressedCallback(callback: ()->Unit) { mCheckInPressedCB = callback }
    val checkInPressedCallback: (()->Unit)? get() = mCheckInPressedCB

    fun setTrackingStateChangedCallback(callback: (Int)->Unit) { mTrackingStateChangedCB = callback }
    val trackingStateChangedCallback: ((Int)->Unit)? get() = mTrackingStateChangedCB

    fun setLocationCallback(callback: (Long, Float, Float)->Unit) { mLocationCB = callback }
    val locationCallback: ((Long, Float, Float)->Unit)? get() = mLocationCB



    /**
     * Builds an Int from bytes with index 0 least significant: each byte is masked with 0xFF to
     * undo sign extension, shifted left by 8 * i (multiplication binds tighter than shl), and ORed
     * in. For [0x34, 0x12] the result is 0x34 or 0x1200 = 0x1234 = 4660. An empty array gives 0,
     * and four bytes whose top bit is set give a negative Int. A fifth byte shifts by 32, which
     * Int shl reduces to 0, so it ORs into the lowest byte.
     */
    fun littleEndianConversion(bytes: ByteArray): Int {
        var result = 0
        for (i in bytes.indices) {
            result = result or ((bytes[i].toInt() and 0xFF) shl 8 * i)
        }
        return result
    }
}
