/*
 * Stand-in for the self-signed certificate the Android key store makes for a new key pair: it
 * carries only the public key, which is all AppPrefs reads from it.
 */
package standin.keystore;

import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

/**
 * A certificate with no encoding and no signature; verify accepts only its own key.
 */
final class PublicKeyCertificate extends Certificate {

    private final PublicKey mPublicKey;
    private final String mSubject;

    PublicKeyCertificate(PublicKey publicKey, String subject) {
        super("X.509");
        mPublicKey = publicKey;
        mSubject = subject;
    }

    @Override
    public PublicKey getPublicKey() {
        return mPublicKey;
    }

    @Override
    public byte[] getEncoded() throws CertificateEncodingException {
        // The device store's X.509 certificate returns its DER encoding; this one always throws.
        throw new CertificateEncodingException("stand-in certificate has no encoding");
    }

    @Override
    public void verify(PublicKey key) throws InvalidKeyException, SignatureException {
        if (!mPublicKey.equals(key)) {
            throw new SignatureException("not signed by this key");
        }
    }

    @Override
    public void verify(PublicKey key, String sigProvider) throws InvalidKeyException, SignatureException {
        verify(key);
    }

    @Override
    public String toString() {
        return "PublicKeyCertificate[" + mSubject + ", " + mPublicKey.getAlgorithm() + "]";
    }
}
