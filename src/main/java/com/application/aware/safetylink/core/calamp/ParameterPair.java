package com.application.aware.safetylink.core.calamp;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * One parameter of an event report: a DATA_TYPES id and its value, either a number or text.
 * On the wire: id (1 byte), value length (2 bytes, big-endian) and the value, which is a 32-bit
 * signed big-endian integer or UTF-8 text.
 */
public class ParameterPair {
    public final CalAMP_Constants.DATA_TYPES type;
    private final byte[] value;

    public ParameterPair(CalAMP_Constants.DATA_TYPES type, int value) {
        this.type = type;
        this.value = ByteBuffer.allocate(4).putInt(value).array();
    }

    /**
     * A null text is sent as an empty one.
     */
    public ParameterPair(CalAMP_Constants.DATA_TYPES type, String value) {
        this.type = type;
        this.value = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Throws BufferOverflowException when the buffer is too small, and IllegalArgumentException
     * when the value is longer than 65535 bytes.
     */
    void write(ByteBuffer buffer) {
        if (value.length > 0xFFFF) {
            throw new IllegalArgumentException("parameter " + type + " is too long: " + value.length);
        }
        buffer.put((byte) type.value);
        buffer.putShort((short) value.length);
        buffer.put(value);
    }
}
