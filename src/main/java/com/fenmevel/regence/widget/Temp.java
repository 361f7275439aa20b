/*
 * Encrypts and decrypts short strings with AES using a Base64-encoded key, and exchanges the
 * ciphertext as Base64 text. Both static methods share one lazily created Cipher, initialise it
 * for their own mode on every call, and return null on any failure.
 */
package com.fenmevel.regence.widget;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public enum Temp {
    INSTANCE;

    public static Cipher cipher;

    public static Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        cipher = Cipher.getInstance("AES");
        return cipher;
    }

    /**
     * Empty input returns null without touching the cipher. The key bytes are Base64-decoded, and
     * any exception, such as a key of the wrong AES length, leaves the result null.
     */
    public static String encryptPin(String dataToEncrypt, String Key) {

        String encryptedStr = null;

        if (!dataToEncrypt.equals("")) {
            try {
                SecretKeySpec key = new SecretKeySpec(android.util.Base64.decode(Key.getBytes(), android.util.Base64.DEFAULT), "AES");


                if (cipher == null)
                    cipher = getCipher();

                cipher.init(Cipher.ENCRYPT_MODE, key);

                byte[] bytePinCode = cipher.doFinal(dataToEncrypt.getBytes());

                // Flag 0 is Base64.DEFAULT, which inserts line breaks into long output; decryptPin
                // decodes with the same flag.
                encryptedStr = new String(Base64.encodeToString(bytePinCode, 0));


            } catch (Exception ex) {

            }

        }

        return encryptedStr;
    }

    public static String decryptPin(String encryptedText, String key) {
        String decryptedStr = null;

        // Null input returns null, and bad Base64, a bad key or bad padding are swallowed and also
        // give null.
        if (encryptedText != null) {

            try {

                SecretKeySpec secretKey = new SecretKeySpec(android.util.Base64.decode(key.getBytes(), android.util.Base64.DEFAULT), "AES");
                byte[] encryptedTextByte = Base64.decode(encryptedText.getBytes(), 0);

                if (cipher == null)
                    cipher = getCipher();

                cipher.init(Cipher.DECRYPT_MODE, secretKey);

                byte[] decryptedByte = cipher.doFinal(encryptedTextByte);

                decryptedStr = new String(decryptedByte);

            } catch (Exception ex) {

            }

        }


        return decryptedStr;
    }
}
