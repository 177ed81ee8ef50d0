/*
 * Listener contract for the two stop notifications raised by BivyStickDeviceScanner.
 */
package com.syrolix.bivy.bluetooth

interface BivyStickScannerCallback {
    fun scanFailed()
    fun scanFailedDueToDeviceSleeping()
}
