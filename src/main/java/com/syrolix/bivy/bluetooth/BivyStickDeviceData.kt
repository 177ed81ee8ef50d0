/*
 * Holds the connected device's details in one shared object: serial number, firmware and charging
 * state as LiveData, battery, voltage and signal as plain fields, with reset restoring defaults.
 */
package com.syrolix.bivy.bluetooth

import androidx.lifecycle.MutableLiveData

object BivyStickDeviceData {


    var connectedBivyStickVersion: BivyStickVersion? = null


    var serialNumber  : MutableLiveData<String?> = MutableLiveData(null)
    var firmwareVersion  : MutableLiveData<String?> =  MutableLiveData(null)
    var isDeviceCharging = MutableLiveData(false)

    var batteryLevel = 0
    var voltage = 3000f
    var signalStrength = 0
    var bufferInfo = 0

    var network = 1

    var state = BivyStickState.STATE_OFF


    /**
     * Only V1 gives 0; any other version, and null when nothing is connected, gives 1.
     */
    val bivyStickVersionAsInt: Int
        get() = if (connectedBivyStickVersion == BivyStickVersion.BIVY_STICK_V1) {
            0
        } else {
            1
        }


    fun getFirmwareVersionValue(): String? {
        return firmwareVersion.value
    }

    /**
     * postValue applies the value later on the main thread, so an immediate
     * getFirmwareVersionValue call may still return the old value.
     */
    fun setFirmware(firmware: String) {
        firmwareVersion.postValue(firmware)
    }


    /**
     * bufferInfo, network and state are left as they are.
     */
    fun reset() {
        connectedBivyStickVersion = null
        serialNumber.postValue(null)
        firmwareVersion.postValue(null)
        isDeviceCharging.postValue(false)
        batteryLevel = 0
        voltage = 3000f
        signalStrength = 0
    }
}
