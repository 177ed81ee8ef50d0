/*
 * Decodes little-endian numbers from a byte array at a given offset: the byte at at is least
 * significant, and each following byte is shifted eight bits higher. Callers must keep at plus the
 * field width inside the array, or indexing throws.
 */
package com.application.aware.safetylink.bivy.sdk;

public class Transform {
    /**
     * The bytes are masked before shifting so that sign bits do not spread; the cast then wraps,
     * so FF FF gives -1 here but 65535 from getShortInt.
     */
    public static short getShort(byte[] raw, int at) {
        return (short) (((raw[at] & 0xff)) | ((raw[at + 1] & 0xff) << 8));
    }

    public static int getShortInt(byte[] raw, int at) {
        return (raw[at] & 0xff) | ((raw[at + 1] & 0xff) << 8);
    }

    public static int getInt(byte[] raw, int at) {
        return (raw[at] & 0xff) | ((raw[at + 1] & 0xff) << 8) | ((raw[at + 2] & 0xff) << 16) | ((raw[at + 3] & 0xff) << 24);
    }

    public static float getfloat(byte[] raw, int at) {
        int intBits =
                (raw[at] & 0xff) | ((raw[at + 1] & 0xff) << 8) | ((raw[at + 2] & 0xff) << 16) | (
                        (raw[at + 3] & 0xff) << 24);
        return Float.intBitsToFloat(intBits);
    }

    public static int getUnconvertedFloat(byte[] raw, int at) {
        return (raw[at] & 0xff) | ((raw[at + 1] & 0xff) << 8) | ((raw[at + 2] & 0xff) << 16) | ((raw[at + 3] & 0xff) << 24);
    }

    /**
     * Shifts after widening to long, so the result stays unsigned; FF FF FF FF gives 4294967295
     * here but -1 from getInt.
     */
    public static long getIntAsLong(byte[] raw, int at) {
        return (long) (raw[at] & 0xff) | ((long) (raw[at + 1] & 0xff) << 8) | ((long) (raw[at + 2] & 0xff) << 16) | ((long) (raw[at + 3] & 0xff) << 24);
    }

    public static long getLong(byte[] raw, int at) {
        return (long) (raw[at] & 0xff) | ((long) (raw[at + 1] & 0xff) << 8) | ((long) (raw[at + 2] & 0xff) << 16) | ((long) (raw[at + 3] & 0xff) << 24) | ((long) (raw[at + 4] & 0xff) << 32) | ((long) (raw[at + 5] & 0xff) << 40) | ((long) (raw[at + 6] & 0xff) << 48) | ((long) (raw[at + 7] & 0xff) << 56);
    }
}
