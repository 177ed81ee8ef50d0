/*
 * Holds a satellite signal message as a type byte plus a strength character.
 */
package com.syrolix.bivy.bluetooth

internal data class SatSignal(
    var messageType: Byte?,
    var strength: Char?
) {
    fun sizeOf(): Int {
        return 2; // sizeof() fields
    }

}
