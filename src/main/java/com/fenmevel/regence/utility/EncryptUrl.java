package com.fenmevel.regence.utility;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps URLs out of the code as plain text: AES/CBC with its own key, as Base64. HttpConstants
 * reads its base URL through decrypt.
 */
public class EncryptUrl {

    private static final String TAG = "EncryptUrl";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final byte[] KEY = {
            (byte) 0x60, (byte) 0xab, (byte) 0x8c, (byte) 0xac, (byte) 0x4e, (byte) 0xb0, (byte) 0x11, (byte) 0xeb,
            (byte) 0x94, (byte) 0x02, (byte) 0x57, (byte) 0xfd, (byte) 0x3d, (byte) 0x37, (byte) 0x16, (byte) 0xfa};
    private static final byte[] IV = {
            (byte) 0xf1, (byte) 0x19, (byte) 0xea, (byte) 0x36, (byte) 0xa2, (byte) 0x44, (byte) 0xc8, (byte) 0x9b,
            (byte) 0xdc, (byte) 0xa4, (byte) 0x71, (byte) 0x47, (byte) 0xe4, (byte) 0xfe, (byte) 0x64, (byte) 0xd8};

    private EncryptUrl() {
    }

    public static String encrypt(String url) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return Base64.encodeToString(cipher.doFinal(url.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            LogQ.logException(e);
            return null;
        }
    }

    /**
     * Returns null for null, for text that is not Base64 and for anything that was not made by
     * encrypt with this key.
     */
    public static String decrypt(String encryptedUrl) {
        if (encryptedUrl == null) {
            LogQ.e(TAG, "Nothing to decrypt");
            return null;
        }
        try {
            byte[] encrypted = Base64.decode(encryptedUrl, Base64.NO_WRAP);
            if (encrypted.length == 0) {
                // Base64 skips characters outside its alphabet, so such text decodes to nothing
                LogQ.e(TAG, "Nothing readable to decrypt");
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return new String(cipher.doFinal(encrypted), UTF_8);
        } catch (IllegalArgumentException e) {
            LogQ.e(TAG, "Not Base64: " + e.getMessage());
            return null;
        } catch (GeneralSecurityException e) {
            LogQ.e(TAG, "Cannot decrypt: " + e);
            return null;
        }
    }
}
