/*
 * Holds an outbound message type and payload; toByteArray writes dataSize as a little-endian
 * four-byte Int, then dataArray, into a zero-filled buffer of dataSize + 6 bytes.
 */
package com.syrolix.bivy.bluetooth

import java.nio.ByteBuffer
import java.nio.ByteOrder

data class OutboundMessage(var messageType: Byte? = null, var data: ByteArray? = null) {
    fun toByteArray(dataSize: Int, messageType: Byte, dataArray: ByteArray): ByteArray {
        val buffer = ByteBuffer.allocate(dataSize + 6)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.putInt(dataSize)
        buffer.put(dataArray)
        return buffer.array()
    }

    fun sizeOf(): Int {
        return 4 //size: 4 bytes
            .plus(1) //messageType: 1 byte
    }
}
