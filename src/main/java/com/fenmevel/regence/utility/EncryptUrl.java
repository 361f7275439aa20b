package com.fenmevel.regence.utility;

/**
 * Keeps URLs out of the code as plain text: AES/CBC with its own key, as Base64. HttpConstants
 * reads its base URL through decrypt.
 */
public class EncryptUrl {

    /**
     * This pair is separate from AESUtils'. Text made here decrypts only here, and changing it
     * makes every stored URL (e.g. HttpConstants' base URL) decrypt to null.
     */
    private static final byte[] KEY = {
            (byte) 0x0D, (byte) 0xc2, (byte) 0x9f, (byte) 0xda, (byte) 0x40, (byte) 0xd1, (byte) 0x6D, (byte) 0xc8,
            (byte) 0x8C, (byte) 0x4C, (byte) 0x72, (byte) 0xa7, (byte) 0x45, (byte) 0x23, (byte) 0x0E, (byte) 0xcb};
    private static final byte[] IV = {
            (byte) 0xf1, (byte) 0x19, (byte) 0xea, (byte) 0x36, (byte) 0xa2, (byte) 0x44, (byte) 0xc8, (byte) 0x9b,
            (byte) 0xdc, (byte) 0xa4, (byte) 0x71, (byte) 0x47, (byte) 0xe4, (byte) 0xfe, (byte) 0x64, (byte) 0xd8};

    private EncryptUrl() {
    }

    /**
     * Produces the Base64 text that is kept instead of the plain URL; null if the cipher fails.
     */
    public static String encrypt(String url) {
        return AESUtils.encrypt(url, KEY, IV);
    }

    /**
     * Returns null for null, for text that is not Base64 and for anything that was not made by
     * encrypt with this key.
     */
    public static String decrypt(String encryptedUrl) {
        return AESUtils.decrypt(encryptedUrl, KEY, IV);
    }
}
