/*
 * Stand-in for the "AndroidKeyStore" KeyPairGenerator "RSA": takes an
 * android.security.KeyPairGeneratorSpec, makes a real RSA pair with the JDK and stores it in the
 * stand-in key store under the spec's alias.
 */
package standin.keystore;

import android.security.KeyPairGeneratorSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;

/**
 * Makes a JDK RSA pair (2048 bits when the spec gives no size) and stores it under the spec's
 * alias; unlike the device generator, this stub ignores the spec's serial number and validity
 * dates and gives an exportable JDK private key.
 */
public final class StandInKeyPairGeneratorSpi extends KeyPairGeneratorSpi {

    /** Key size used when the spec names none (as AppPrefs' spec does). */
    public static final int DEFAULT_KEY_SIZE = 2048;

    private KeyPairGeneratorSpec mSpec;
    private SecureRandom mRandom;

    @Override
    public void initialize(int keysize, SecureRandom random) {
        throw new IllegalArgumentException("AndroidKeyStore needs a KeyPairGeneratorSpec naming the alias");
    }

    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        if (!(params instanceof KeyPairGeneratorSpec)) {
            throw new InvalidAlgorithmParameterException("expected a KeyPairGeneratorSpec, got " + params);
        }
        mSpec = (KeyPairGeneratorSpec) params;
        mRandom = random;
    }

    @Override
    public KeyPair generateKeyPair() {
        if (mSpec == null) {
            throw new IllegalStateException("not initialised with a KeyPairGeneratorSpec");
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            int keySize = mSpec.getKeySize() > 0 ? mSpec.getKeySize() : DEFAULT_KEY_SIZE;
            if (mRandom != null) {
                generator.initialize(keySize, mRandom);
            } else {
                generator.initialize(keySize);
            }
            KeyPair keyPair = generator.generateKeyPair();
            String subject = mSpec.getSubjectDN() != null ? mSpec.getSubjectDN().getName() : mSpec.getKeystoreAlias();
            StandInKeyStore.put(mSpec.getKeystoreAlias(), new StandInKeyStore.Entry(keyPair,
                    new PublicKeyCertificate(keyPair.getPublic(), subject), new Date()));
            return keyPair;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("the JDK has no RSA key-pair generator", e);
        }
    }
}
