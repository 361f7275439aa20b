/*
 * Stand-in for the "AndroidOpenSSL" Cipher "RSA/ECB/PKCS1Padding": a CipherSpi that hands every
 * call to the JDK's own cipher of that transformation.
 */
package standin.keystore;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.interfaces.RSAKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public final class RsaPkcs1CipherSpi extends CipherSpi {

    public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private final Cipher mDelegate;

    public RsaPkcs1CipherSpi() {
        mDelegate = jdkCipher();
    }

    /**
     * The cipher of the first installed provider, other than this stand-in, that serves the
     * transformation.
     */
    private static Cipher jdkCipher() {
        for (Provider provider : Security.getProviders()) {
            if (!StandInKeyStore.OPENSSL_PROVIDER.equals(provider.getName())) {
                try {
                    return Cipher.getInstance(TRANSFORMATION, provider);
                } catch (GeneralSecurityException e) {
                    // This provider does not serve it: try the next one.
                }
            }
        }
        throw new IllegalStateException("no JDK provider serves " + TRANSFORMATION);
    }

    @Override
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        if (!"ECB".equalsIgnoreCase(mode)) {
            throw new NoSuchAlgorithmException("only ECB: " + mode);
        }
    }

    @Override
    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        // Only PKCS1Padding is accepted here, while the platform's OpenSSL-backed RSA cipher also
        // accepts NoPadding.
        if (!"PKCS1Padding".equalsIgnoreCase(padding)) {
            throw new NoSuchPaddingException("only PKCS1Padding: " + padding);
        }
    }

    @Override
    protected int engineGetBlockSize() {
        return mDelegate.getBlockSize();
    }

    @Override
    protected int engineGetOutputSize(int inputLen) {
        return mDelegate.getOutputSize(inputLen);
    }

    @Override
    protected byte[] engineGetIV() {
        return mDelegate.getIV();
    }

    @Override
    protected AlgorithmParameters engineGetParameters() {
        return mDelegate.getParameters();
    }

    @Override
    protected int engineGetKeySize(Key key) throws InvalidKeyException {
        if (key instanceof RSAKey) {
            return ((RSAKey) key).getModulus().bitLength();
        }
        throw new InvalidKeyException("not an RSA key: " + key);
    }

    @Override
    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        mDelegate.init(opmode, key, random);
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        mDelegate.init(opmode, key, params, random);
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        mDelegate.init(opmode, key, params, random);
    }

    @Override
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        return mDelegate.update(input, inputOffset, inputLen);
    }

    @Override
    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException {
        return mDelegate.update(input, inputOffset, inputLen, output, outputOffset);
    }

    @Override
    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
            throws IllegalBlockSizeException, BadPaddingException {
        // Cipher.doFinal() with no input comes here with a null array.
        if (input == null) {
            return mDelegate.doFinal();
        }
        return mDelegate.doFinal(input, inputOffset, inputLen);
    }

    @Override
    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        if (input == null) {
            return mDelegate.doFinal(output, outputOffset);
        }
        return mDelegate.doFinal(input, inputOffset, inputLen, output, outputOffset);
    }
}
