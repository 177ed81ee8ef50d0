package com.application.aware.safetylink.core.calamp;

import com.application.aware.safetylink.core.common.DeviceUID;

import java.nio.ByteBuffer;

/**
 * The options header that opens every outbound message and names the sending mobile.
 * <pre>
 * [0]        options byte: 0x80 always, | 0x01 mobile id, | 0x02 mobile id type, | 0x04 authentication
 * [1]        mobile id length n
 * [2..n+1]   mobile id, packed BCD: two decimal digits a byte, high nibble first; an odd count
 *            ends with the nibble 0xF (a non-digit character is also written as 0xF)
 * [n+2]      1, the length of the mobile id type
 * [n+3]      mobile id type: DeviceUID.DEVICE_ID_TYPE value (1 ESN, 2 IMEI, 3 CALLSIGN, 4 MAC)
 * then, only with the 0x04 bit: authentication length m (1 byte) and m bytes
 * </pre>
 */
public class CalAMP_OptionsHeader {
    private static final int OPTIONS_PRESENT = 0x80;
    private static final int OPTION_MOBILE_ID = 0x01;
    private static final int OPTION_MOBILE_ID_TYPE = 0x02;
    private static final int OPTION_AUTHENTICATION = 0x04;

    private final byte[] mobileId;
    private final DeviceUID.DEVICE_ID_TYPE mobileIdType;
    private final byte[] authentication;

    /**
     * @param authentication optional authentication word, null for none (at most 255 bytes)
     */
    public CalAMP_OptionsHeader(String mobileId, DeviceUID.DEVICE_ID_TYPE mobileIdType, byte[] authentication) {
        this.mobileId = toBcd(mobileId == null ? "" : mobileId);
        this.mobileIdType = mobileIdType == null ? DeviceUID.DEVICE_ID_TYPE.NONE : mobileIdType;
        this.authentication = authentication;
    }

    private static byte[] toBcd(String digits) {
        byte[] bcd = new byte[(digits.length() + 1) / 2];
        for (int i = 0; i < digits.length(); i++) {
            int digit = Character.digit(digits.charAt(i), 10);
            int nibble = digit < 0 ? 0xF : digit;
            bcd[i / 2] |= (byte) (i % 2 == 0 ? nibble << 4 : nibble);
        }
        if (digits.length() % 2 == 1) {
            bcd[bcd.length - 1] |= 0x0F;
        }
        return bcd;
    }

    /**
     * Throws BufferOverflowException when the buffer is too small.
     */
    void write(ByteBuffer buffer) {
        int options = OPTIONS_PRESENT | OPTION_MOBILE_ID | OPTION_MOBILE_ID_TYPE;
        if (authentication != null) {
            options |= OPTION_AUTHENTICATION;
        }
        buffer.put((byte) options);
        buffer.put((byte) mobileId.length);
        buffer.put(mobileId);
        buffer.put((byte) 1);
        buffer.put((byte) mobileIdType.value);
        if (authentication != null) {
            buffer.put((byte) authentication.length);
            buffer.put(authentication);
        }
    }
}
