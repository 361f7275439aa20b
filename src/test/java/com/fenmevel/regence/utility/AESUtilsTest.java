/*
 * Checks the encryption helpers in both directions. AESUtils wraps request bodies, and wraps a
 * server key under a PIN; EncryptUrl wraps URLs. Each test asserts that a round trip gives back
 * the input and that input which can't be read comes back as null instead of throwing.
 */
package com.fenmevel.regence.utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AESUtilsTest {

    @Test
    public void bodyRoundTripsAndUnreadableInputIsNull() {
        String json = "{\"email\":\"a@b.c\",\"watchword\":\"Heart2016\"}";
        String sent = AESUtils.encrypt(json);
        assertNotEquals(json, sent);
        assertEquals(json, AESUtils.decrypt(sent));
        assertNull(AESUtils.decrypt(null));
        // Neither text that isn't Base64 nor Base64 that doesn't decrypt throws; both give null.
        assertNull(AESUtils.decrypt("not base64 at all!"));
        assertNull(AESUtils.decrypt("QUJDREVGR0hJSktMTU5PUA=="));
    }

    @Test
    public void pinWrapsTheServerKeyAndAWrongPinGetsNothing() {
        String wrapped = AESUtils.encryptPin("server-key-123", "1234");
        assertEquals("server-key-123", AESUtils.decryptPin(wrapped, "1234"));
        // A wrong PIN yields null, not garbled text.
        assertNull(AESUtils.decryptPin(wrapped, "4321"));
        assertNull(AESUtils.decryptPin(null, "1234"));
    }

    @Test
    public void urlPairRoundTripsButTheHiddenBaseUrlStaysUnread() {
        String url = "https://api-staging.provider.example/services";
        assertEquals(url, EncryptUrl.decrypt(EncryptUrl.encrypt(url)));
        // EncryptUrl.decrypt returns null for the ENCRYPT_BASE_URL constant, so that value is not
        // something it can read.
        assertNull(EncryptUrl.decrypt(com.fenmevel.regence.httpUtils.HttpConstants.ENCRYPT_BASE_URL));
    }
}
