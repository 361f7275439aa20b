package com.fenmevel.regence.utility;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption shared with the app server: every request body goes out as encrypt(json) and every
 * reply comes back as text for decrypt. It also wraps the server key under the user's PIN, so the
 * PIN itself is never stored.
 */
public class AESUtils {

    private static final String TAG = "AESUtils";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * CBC with PKCS5 padding pads the UTF-8 bytes to a multiple of 16. A 5-byte text gives 16
     * bytes of ciphertext (24 Base64 characters), and a 16-byte text gives 32 because padding
     * always adds a block.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * GCM appends a 128-bit (16-byte) tag to the ciphertext. decryptPin relies on the 12-byte IV
     * and the 16-byte tag to split and size-check the wrapped value.
     */
    private static final String PIN_TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int PIN_IV_LENGTH = 12;
    private static final int PIN_TAG_BITS = 128;
    /**
     * AES-128: only the first 16 of the 32 SHA-256 bytes are used.
     */
    private static final int PIN_KEY_LENGTH = 16;

    /**
     * Key and IV agreed with the server.
     */
    private static final byte[] KEY = {
            (byte) 0x45, (byte) 0x33, (byte) 0xAF, (byte) 0x68, (byte) 0x09, (byte) 0xa9, (byte) 0x70, (byte) 0xe5,
            (byte) 0xcc, (byte) 0x11, (byte) 0x30, (byte) 0x34, (byte) 0x5d, (byte) 0x99, (byte) 0x1c, (byte) 0x6A};
    private static final byte[] IV = {
            (byte) 0xb3, (byte) 0x3a, (byte) 0x95, (byte) 0xae, (byte) 0x0f, (byte) 0x89, (byte) 0x30, (byte) 0xd4,
            (byte) 0x6f, (byte) 0x72, (byte) 0x19, (byte) 0x54, (byte) 0xa9, (byte) 0x56, (byte) 0x40, (byte) 0xfa};

    /**
     * One shared generator for the PIN IVs. Each wrap gets a fresh IV, so wrapping the same key
     * twice gives different text.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private AESUtils() {
    }

    /**
     * AES/CBC of the UTF-8 text, as Base64 without line breaks.
     */
    public static String encrypt(String plainText) {
        // The server must decrypt with this same key and IV; changing either makes every request
        // and reply unreadable to the other side.
        return encrypt(plainText, KEY, IV);
    }

    /** AES/CBC under the given key and IV, as Base64 without line breaks (EncryptUrl has its own pair). */
    static String encrypt(String plainText, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            // NO_WRAP keeps the value on one line. Base64.DEFAULT would insert line breaks every
            // 76 characters.
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            LogQ.logException(e);
            // Callers get null on failure, never an exception.
            return null;
        }
    }

    /**
     * Reverse of encrypt. Returns null for null, for text that is not Base64 and for anything that
     * does not decrypt with the key (bad padding).
     */
    public static String decrypt(String encryptedText) {
        return decrypt(encryptedText, KEY, IV);
    }

    /** Reverse of encrypt(String, byte[], byte[]); null for what it can't read. */
    static String decrypt(String encryptedText, byte[] key, byte[] iv) {
        if (encryptedText == null) {
            LogQ.e(TAG, "Nothing to decrypt");
            return null;
        }
        try {
            byte[] encrypted = Base64.decode(encryptedText, Base64.NO_WRAP);
            if (encrypted.length == 0) {
                // Base64 skips characters outside its alphabet, so such text decodes to nothing
                LogQ.e(TAG, "Nothing readable to decrypt");
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return new String(cipher.doFinal(encrypted), UTF_8);
        } catch (IllegalArgumentException e) {
            LogQ.e(TAG, "Not Base64: " + e.getMessage());
            return null;
        } catch (GeneralSecurityException e) {
            LogQ.e(TAG, "Cannot decrypt: " + e);
            return null;
        }
    }

    /**
     * Wraps the server key with the PIN: AES/GCM under the first 16 bytes of SHA-256(pin) with a
     * random 12-byte IV. The result is Base64(iv || ciphertext), without line breaks.
     */
    public static String encryptPin(String serverKey, String pin) {
        try {
            byte[] iv = new byte[PIN_IV_LENGTH];
            // The IV is stored in front of the ciphertext, so decryptPin can read it back without
            // keeping it anywhere else.
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(PIN_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, pinKey(pin), new GCMParameterSpec(PIN_TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(serverKey.getBytes(UTF_8));
            // Layout is iv || ciphertext || tag. A 32-byte server key gives 12 + 32 + 16 = 60
            // bytes, which is 80 Base64 characters.
            byte[] wrapped = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, wrapped, 0, iv.length);
            System.arraycopy(encrypted, 0, wrapped, iv.length, encrypted.length);
            return Base64.encodeToString(wrapped, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            LogQ.logException(e);
            return null;
        }
    }

    /**
     * Unwraps what encryptPin made. A wrong PIN fails GCM's tag check, so it gives null, as does
     * missing or unreadable input.
     */
    public static String decryptPin(String wrappedKey, String pin) {
        if (wrappedKey == null || pin == null) {
            LogQ.e(TAG, "No key or PIN to unwrap");
            return null;
        }
        try {
            byte[] wrapped = Base64.decode(wrappedKey, Base64.NO_WRAP);
            // The shortest valid value is 12 IV bytes plus 16 tag bytes (28 bytes, for an empty
            // key). Anything shorter cannot hold both.
            if (wrapped.length < PIN_IV_LENGTH + PIN_TAG_BITS / 8) {
                LogQ.e(TAG, "Wrapped key too short");
                return null;
            }
            byte[] iv = Arrays.copyOfRange(wrapped, 0, PIN_IV_LENGTH);
            Cipher cipher = Cipher.getInstance(PIN_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, pinKey(pin), new GCMParameterSpec(PIN_TAG_BITS, iv));
            // Everything after the IV is ciphertext plus tag. GCM checks the tag before returning
            // any plaintext.
            byte[] key = cipher.doFinal(wrapped, PIN_IV_LENGTH, wrapped.length - PIN_IV_LENGTH);
            return new String(key, UTF_8);
        } catch (IllegalArgumentException e) {
            LogQ.e(TAG, "Wrapped key is not Base64");
            return null;
        } catch (GeneralSecurityException e) {
            // AEADBadTagException for a wrong PIN
            LogQ.e(TAG, "Key does not unwrap with this PIN");
            return null;
        }
    }

    private static SecretKeySpec pinKey(String pin) throws GeneralSecurityException {
        // The same PIN always gives the same key, so a value from encryptPin opens only with that
        // PIN. pin must not be null here.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(pin.getBytes(UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, PIN_KEY_LENGTH), "AES");
    }
}
