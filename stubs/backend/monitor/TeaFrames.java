// Stand-in monitoring center (not app code): the TEA frame codec of the monitoring-center link,
// written so that the stand-in builds on the JDK alone.
//   frame: A5 5A | N (u16, 16..65535) | IV (8 random bytes) | N-8 bytes TEA-CBC ciphertext
//   plaintext: payload length L (u16) | payload | CRC-16/CCITT-FALSE of the bytes before it | zero pad to 8
// TEA: 32 cycles, delta 0x9E3779B9, big-endian words, 16-byte key.
package backend.monitor;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

final class TeaFrames {
    private static final int DELTA = 0x9E3779B9;
    private final int[] key = new int[4];
    private final SecureRandom random = new SecureRandom();

    /** keyHex: 32 hex digits. */
    TeaFrames(String keyHex) {
        byte[] bytes = HexFormat.of().parseHex(keyHex.trim());
        if (bytes.length != 16) {
            throw new IllegalArgumentException("TEA key must be 16 bytes (32 hex digits)");
        }
        ByteBuffer.wrap(bytes).asIntBuffer().get(key);
    }

    byte[] encode(byte[] payload) {
        int len = payload.length;
        int plain = (len + 4 + 7) / 8 * 8;
        byte[] f = new byte[12 + plain];
        f[0] = (byte) 0xA5;
        f[1] = 0x5A;
        f[2] = (byte) ((plain + 8) >> 8);
        f[3] = (byte) (plain + 8);
        byte[] iv = new byte[8];
        random.nextBytes(iv);
        System.arraycopy(iv, 0, f, 4, 8);
        f[12] = (byte) (len >> 8);
        f[13] = (byte) len;
        System.arraycopy(payload, 0, f, 14, len);
        int crc = crc16(f, 12, len + 2);
        f[14 + len] = (byte) (crc >> 8);
        f[15 + len] = (byte) crc;
        for (int off = 12; off < f.length; off += 8) {
            for (int i = 0; i < 8; i++) {
                f[off + i] ^= f[off - 8 + i];
            }
            cipher(f, off, true);
        }
        return f;
    }

    /** Reassembles frames from one stream; bytes that start no valid frame are skipped one at a time. */
    final class Decoder {
        private byte[] pending = new byte[0];

        List<byte[]> feed(byte[] data, int n) {
            byte[] b = Arrays.copyOf(pending, pending.length + n);
            System.arraycopy(data, 0, b, pending.length, n);
            List<byte[]> payloads = new ArrayList<>();
            int s = 0;
            while (b.length - s >= 4) {
                int body = ((b[s + 2] & 0xff) << 8) | (b[s + 3] & 0xff);
                if ((b[s] & 0xff) != 0xA5 || b[s + 1] != 0x5A || body < 16 || body % 8 != 0) {
                    s++;
                    continue;
                }
                if (b.length - s < 4 + body) {
                    break;
                }
                byte[] payload = decrypt(b, s + 4, body);
                if (payload == null) {
                    s++;
                    continue;
                }
                payloads.add(payload);
                s += 4 + body;
            }
            pending = Arrays.copyOfRange(b, s, b.length);
            return payloads;
        }
    }

    /** IV + ciphertext at off; null when length or CRC do not match. */
    private byte[] decrypt(byte[] f, int off, int body) {
        byte[] p = Arrays.copyOfRange(f, off + 8, off + body);
        // Last block first, so the block before each one is still ciphertext when it is xored in.
        for (int i = p.length - 8; i >= 0; i -= 8) {
            cipher(p, i, false);
            for (int j = 0; j < 8; j++) {
                p[i + j] ^= i == 0 ? f[off + j] : p[i - 8 + j];
            }
        }
        int len = ((p[0] & 0xff) << 8) | (p[1] & 0xff);
        if (len + 4 > p.length || p.length - (len + 4) >= 8
                || (((p[len + 2] & 0xff) << 8) | (p[len + 3] & 0xff)) != crc16(p, 0, len + 2)) {
            return null;
        }
        return Arrays.copyOfRange(p, 2, len + 2);
    }

    private void cipher(byte[] b, int off, boolean encrypt) {
        ByteBuffer block = ByteBuffer.wrap(b);
        int v0 = block.getInt(off);
        int v1 = block.getInt(off + 4);
        int[] k = key;
        if (encrypt) {
            for (int i = 1; i <= 32; i++) {
                int sum = DELTA * i;
                v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
            }
        } else {
            for (int i = 32; i >= 1; i--) {
                int sum = DELTA * i;
                v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
                v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
            }
        }
        block.putInt(off, v0).putInt(off + 4, v1);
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
}
