/*
 * Pairs a message type byte with an SOS-active character; sizeoOf returns 2.
 */
package com.syrolix.bivy.bluetooth

data class SosState(
    var messageType : Byte,
    var sosActive : Char
) {
    fun sizeoOf(): Int {
        return 2; // sizeof() fields
    }
}
