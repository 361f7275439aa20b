/*
 * Stand-in for the device key store: installs plain JCA providers named "AndroidKeyStore" (an
 * in-memory key store and an RSA key-pair generator taking android.security.KeyPairGeneratorSpec)
 * and "AndroidOpenSSL" (Cipher "RSA/ECB/PKCS1Padding" done by the JDK), which the JVM under
 * Robolectric lacks. With them AppPrefs' own encryptString/decryptString run as written.
 */
package standin.keystore;

import java.security.KeyPair;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point ({@link #install()}) and the entries all "AndroidKeyStore" instances share: like the
 * device store, a key made once stays for the life of the process, whichever KeyStore object
 * reads it.
 */
public final class StandInKeyStore {

    public static final String KEY_STORE_PROVIDER = "AndroidKeyStore";
    public static final String OPENSSL_PROVIDER = "AndroidOpenSSL";

    /** One stored key pair: the private key, its one-certificate chain and when it was made. */
    static final class Entry {
        final KeyPair keyPair;
        final Certificate certificate;
        final Date created;

        Entry(KeyPair keyPair, Certificate certificate, Date created) {
            this.keyPair = keyPair;
            this.certificate = certificate;
            this.created = created;
        }
    }

    /**
     * The map is in memory only, so keys are lost with the class loader. The device key store
     * keeps them across process restarts.
     */
    private static final Map<String, Entry> sEntries = new LinkedHashMap<String, Entry>();

    private StandInKeyStore() {
    }

    /**
     * Adds both providers unless this class's own copies are already installed. A provider of the
     * same name left by another class loader (another Robolectric sandbox) is replaced, since its
     * classes would not see this loader's android.security.KeyPairGeneratorSpec.
     */
    public static synchronized void install() {
        installProvider(new AndroidKeyStoreProvider());
        installProvider(new AndroidOpenSSLProvider());
    }

    private static void installProvider(Provider provider) {
        Provider installed = Security.getProvider(provider.getName());
        if (installed != null && installed.getClass() == provider.getClass()) {
            return;
        }
        if (installed != null) {
            Security.removeProvider(provider.getName());
        }
        Security.addProvider(provider);
    }

    static synchronized void put(String alias, Entry entry) {
        sEntries.put(alias, entry);
    }

    static synchronized Entry get(String alias) {
        return sEntries.get(alias);
    }

    static synchronized boolean remove(String alias) {
        return sEntries.remove(alias) != null;
    }

    static synchronized List<String> aliases() {
        return Collections.unmodifiableList(new ArrayList<String>(sEntries.keySet()));
    }

    /** "AndroidKeyStore": KeyStore and KeyPairGenerator "RSA". */
    static final class AndroidKeyStoreProvider extends Provider {
        AndroidKeyStoreProvider() {
            super(KEY_STORE_PROVIDER, 1.0, "Stand-in for the Android key store (in memory)");
            putService(new Service(this, "KeyStore", KEY_STORE_PROVIDER,
                    StandInKeyStoreSpi.class.getName(), null, null) {
                @Override
                public Object newInstance(Object constructorParameter) {
                    return new StandInKeyStoreSpi();
                }
            });
            putService(new Service(this, "KeyPairGenerator", "RSA",
                    StandInKeyPairGeneratorSpi.class.getName(), null, null) {
                @Override
                public Object newInstance(Object constructorParameter) {
                    return new StandInKeyPairGeneratorSpi();
                }
            });
        }
    }

    /** "AndroidOpenSSL": Cipher "RSA/ECB/PKCS1Padding". */
    static final class AndroidOpenSSLProvider extends Provider {
        AndroidOpenSSLProvider() {
            super(OPENSSL_PROVIDER, 1.0, "Stand-in for Android's OpenSSL provider (JDK RSA)");
            putService(new Service(this, "Cipher", RsaPkcs1CipherSpi.TRANSFORMATION,
                    RsaPkcs1CipherSpi.class.getName(), null, null) {
                @Override
                public Object newInstance(Object constructorParameter) {
                    return new RsaPkcs1CipherSpi();
                }
            });
        }
    }
}
