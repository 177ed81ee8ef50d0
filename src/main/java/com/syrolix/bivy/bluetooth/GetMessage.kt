/*
 * Holds an optional message type whose encoded size is one byte.
 */
package com.syrolix.bivy.bluetooth

data class GetMessage(var messageType: Byte? = null) {
    fun sizeOf(): Int {
        return 1  //messageType: 1 byte
    }
}
