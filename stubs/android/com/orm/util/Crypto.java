// Stand-in for com.orm.util.Crypto, which the app injects but sugar 1.5 does not ship: AES-GCM
// encryption of stored secrets (the saved password) with a key kept in the app's private
// preferences. Output is Base64 of IV followed by the cipher text.
package com.orm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The constructor reads a Base64 AES key from the "com.orm.util.Crypto" preferences and creates
 * and saves a 256-bit key only when none is stored, so every instance in the app shares one key.
 * encrypt draws a fresh 12-byte IV on each call, so the same password gives different text each
 * time. decrypt takes the IV back from the first 12 bytes and turns bad Base64, too-short input or
 * a failed tag check into null.
 */
public class Crypto {

    private static final String KEY_PREF = "key";
    private static final int IV_LENGTH = 12;

    private final SecretKey key;

    public Crypto(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.orm.util.Crypto", Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_PREF, null);
        if (stored == null) {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                stored = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            prefs.edit().putString(KEY_PREF, stored).apply();
        }
        key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }

    public String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns null when the text was not made by {@link #encrypt} with this key. */
    public String decrypt(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(encoded, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
