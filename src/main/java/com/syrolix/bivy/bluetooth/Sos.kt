/*
 * Holds four nullable byte flags for an SOS message; sizeOf always reports 4.
 */
package com.syrolix.bivy.bluetooth

internal data class Sos(
    var messageType: Byte? = null,
    var sosActive: Byte? = null,
    var suppressInitiateMessage: Byte? = null,
    var sendAcknowledgment: Byte? = null
) {
    fun sizeOf(): Int {
        return 4; // sizeof() fields
    }
}
