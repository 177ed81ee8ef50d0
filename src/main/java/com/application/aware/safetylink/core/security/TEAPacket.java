package com.application.aware.safetylink.core.security;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Frames and encrypts link payloads with TEA (Tiny Encryption Algorithm, 64-bit blocks, 128-bit
 * key, 32 cycles, delta 0x9E3779B9) in CBC mode, and decodes such frames from a byte stream.
 * The same frame goes over TCP and over the Bivy satellite channel.
 * <pre>
 * frame, all multi-byte fields big-endian:
 * [0..1]     sync 0xA5 0x5A
 * [2..3]     N: length of what follows (IV + ciphertext), 16..65535
 * [4..11]    IV, 8 random bytes
 * [12..]     ciphertext, N - 8 bytes (a multiple of 8): TEA-CBC of the plaintext
 * plaintext:
 * [0..1]     payload length L
 * [2..L+1]   payload
 * [L+2..L+3] CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF, no reflection, no final xor) of
 *            bytes 0..L+1 of the plaintext
 * then zero bytes up to the next multiple of 8
 * </pre>
 * A TEA block is two 32-bit big-endian words (v0 = bytes 0..3, v1 = bytes 4..7); the key is four
 * 32-bit big-endian words from its 16 bytes. The key is shared by all instances and set once by
 * setKey (CommunicationsThread does so from the connection string); without it nothing is
 * encoded or decoded.
 */
public class TEAPacket {
    private static final int SYNC_1 = 0xA5;
    private static final int SYNC_2 = 0x5A;
    private static final int HEADER_LENGTH = 4;
    private static final int BLOCK = 8;
    private static final int MAX_BODY = 0xFFFF;
    private static final int DELTA = 0x9E3779B9;
    /** The largest payload whose frame body still fits in MAX_BODY. */
    public static final int MAX_PAYLOAD = (MAX_BODY - BLOCK) / BLOCK * BLOCK - 4;

    private static volatile int[] key;

    private final TeaPacketCallback callback;
    private final SecureRandom random = new SecureRandom();
    private byte[] inbound = new byte[256];
    private int inboundLength;

    public TEAPacket(TeaPacketCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets the 16-byte key used by every instance from now on.
     */
    public static void setKey(byte[] keyBytes) {
        if (keyBytes == null || keyBytes.length != 16) {
            throw new IllegalArgumentException("TEA key must be 16 bytes");
        }
        int[] words = new int[4];
        for (int i = 0; i < 4; i++) {
            words[i] = getInt(keyBytes, i * 4);
        }
        key = words;
    }

    /**
     * Frames and encrypts the first len bytes of buf.
     *
     * @return the frame, or an empty array when no key is set or len is outside 0..MAX_PAYLOAD
     */
    public byte[] EncodePacket(byte[] buf, int len) {
        int[] k = key;
        if (k == null || len < 0 || len > MAX_PAYLOAD) {
            return new byte[0];
        }
        int plainLength = (len + 4 + BLOCK - 1) / BLOCK * BLOCK;
        byte[] frame = new byte[HEADER_LENGTH + BLOCK + plainLength];
        int body = BLOCK + plainLength;
        frame[0] = (byte) SYNC_1;
        frame[1] = (byte) SYNC_2;
        frame[2] = (byte) (body >> 8);
        frame[3] = (byte) body;
        byte[] iv = new byte[BLOCK];
        random.nextBytes(iv);
        System.arraycopy(iv, 0, frame, HEADER_LENGTH, BLOCK);

        int plain = HEADER_LENGTH + BLOCK;
        frame[plain] = (byte) (len >> 8);
        frame[plain + 1] = (byte) len;
        System.arraycopy(buf, 0, frame, plain + 2, len);
        int crc = crc16(frame, plain, len + 2);
        frame[plain + 2 + len] = (byte) (crc >> 8);
        frame[plain + 3 + len] = (byte) crc;

        // CBC: each plaintext block is xored with the previous ciphertext block (the IV first).
        for (int off = plain; off < frame.length; off += BLOCK) {
            for (int i = 0; i < BLOCK; i++) {
                frame[off + i] ^= frame[off - BLOCK + i];
            }
            encryptBlock(frame, off, k);
        }
        return frame;
    }

    /**
     * Encodes like EncodePacket and hands the frame to the callback's TeapacketSendPacket.
     *
     * @throws IOException when the payload could not be encoded, or from the callback
     */
    public void SendPacket(byte[] buf, int len) throws IOException {
        byte[] frame = EncodePacket(buf, len);
        if (frame.length == 0) {
            throw new IOException("packet of " + len + " bytes not encoded" + (key == null ? ": no key" : ""));
        }
        callback.TeapacketSendPacket(frame);
    }

    /**
     * Feeds len bytes read from the stream. Every complete frame that decrypts and passes its CRC
     * is passed to TeapacketRcvdPacket, on the calling thread; bytes that do not start a valid
     * frame are skipped one at a time until the next sync.
     */
    public synchronized void ReceiveBytes(byte[] data, int len) throws InterruptedException {
        if (inboundLength + len > inbound.length) {
            inbound = Arrays.copyOf(inbound, Math.max(inbound.length * 2, inboundLength + len));
        }
        System.arraycopy(data, 0, inbound, inboundLength, len);
        inboundLength += len;

        int start = 0;
        while (inboundLength - start >= HEADER_LENGTH) {
            int body = ((inbound[start + 2] & 0xff) << 8) | (inbound[start + 3] & 0xff);
            if ((inbound[start] & 0xff) != SYNC_1 || (inbound[start + 1] & 0xff) != SYNC_2
                    || body < 2 * BLOCK || body % BLOCK != 0) {
                start++;
                continue;
            }
            if (inboundLength - start < HEADER_LENGTH + body) {
                break;
            }
            byte[] payload = decode(inbound, start + HEADER_LENGTH, body);
            if (payload == null) {
                start++;
                continue;
            }
            start += HEADER_LENGTH + body;
            callback.TeapacketRcvdPacket(payload);
        }
        System.arraycopy(inbound, start, inbound, 0, inboundLength - start);
        inboundLength -= start;
    }

    /**
     * Decrypts IV + ciphertext at off and checks length and CRC; null when they do not match.
     */
    private static byte[] decode(byte[] frame, int off, int body) {
        int[] k = key;
        if (k == null) {
            return null;
        }
        byte[] plain = Arrays.copyOfRange(frame, off + BLOCK, off + body);
        byte[] previous = Arrays.copyOfRange(frame, off, off + BLOCK);
        byte[] cipher = new byte[BLOCK];
        for (int p = 0; p < plain.length; p += BLOCK) {
            System.arraycopy(plain, p, cipher, 0, BLOCK);
            decryptBlock(plain, p, k);
            for (int i = 0; i < BLOCK; i++) {
                plain[p + i] ^= previous[i];
            }
            System.arraycopy(cipher, 0, previous, 0, BLOCK);
        }
        int len = ((plain[0] & 0xff) << 8) | (plain[1] & 0xff);
        if (len + 4 > plain.length || plain.length - (len + 4) >= BLOCK) {
            return null;
        }
        int crc = ((plain[len + 2] & 0xff) << 8) | (plain[len + 3] & 0xff);
        if (crc != crc16(plain, 0, len + 2)) {
            return null;
        }
        return Arrays.copyOfRange(plain, 2, len + 2);
    }

    private static void encryptBlock(byte[] b, int off, int[] k) {
        int v0 = getInt(b, off);
        int v1 = getInt(b, off + 4);
        int sum = 0;
        for (int i = 0; i < 32; i++) {
            sum += DELTA;
            v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
            v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
        }
        putInt(b, off, v0);
        putInt(b, off + 4, v1);
    }

    private static void decryptBlock(byte[] b, int off, int[] k) {
        int v0 = getInt(b, off);
        int v1 = getInt(b, off + 4);
        int sum = DELTA * 32;
        for (int i = 0; i < 32; i++) {
            v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
            v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
            sum -= DELTA;
        }
        putInt(b, off, v0);
        putInt(b, off + 4, v1);
    }

    private static int crc16(byte[] b, int off, int len) {
        int crc = 0xFFFF;
        for (int i = off; i < off + len; i++) {
            crc ^= (b[i] & 0xff) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    private static int getInt(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
