/*
 * Stand-in for the "AndroidKeyStore" KeyStore: an in-memory store of the key pairs
 * StandInKeyPairGeneratorSpi made. Read side only; keys come in through the generator, as on the
 * device.
 */
package standin.keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

/**
 * Answers KeyStore reads from the entries kept in StandInKeyStore, so every instance sees the same
 * keys. Unlike the device store, which also accepts imported keys and trusted certificate entries,
 * this stub throws on each set call and reports no certificate entries.
 */
public final class StandInKeyStoreSpi extends KeyStoreSpi {

    /** load(null) is the only load: there is no stream or password to read. */
    @Override
    public void engineLoad(InputStream stream, char[] password) {
        if (stream != null) {
            throw new IllegalArgumentException("AndroidKeyStore stand-in loads from no stream");
        }
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException("AndroidKeyStore stand-in cannot be stored");
    }

    @Override
    public Enumeration<String> engineAliases() {
        return Collections.enumeration(StandInKeyStore.aliases());
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return StandInKeyStore.get(alias) != null;
    }

    @Override
    public int engineSize() {
        return StandInKeyStore.aliases().size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return StandInKeyStore.get(alias) != null;
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return false;
    }

    /**
     * Like the device store, a key entry is read without a password: {@code protParam} is
     * ignored.
     */
    @Override
    public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
        StandInKeyStore.Entry entry = StandInKeyStore.get(alias);
        if (entry == null) {
            return null;
        }
        return new KeyStore.PrivateKeyEntry(entry.keyPair.getPrivate(),
                new Certificate[]{entry.certificate});
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        StandInKeyStore.Entry entry = StandInKeyStore.get(alias);
        return entry == null ? null : entry.keyPair.getPrivate();
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        StandInKeyStore.Entry entry = StandInKeyStore.get(alias);
        return entry == null ? null : new Certificate[]{entry.certificate};
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        StandInKeyStore.Entry entry = StandInKeyStore.get(alias);
        return entry == null ? null : entry.certificate;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        for (String alias : StandInKeyStore.aliases()) {
            StandInKeyStore.Entry entry = StandInKeyStore.get(alias);
            if (entry != null && entry.certificate.equals(cert)) {
                return alias;
            }
        }
        return null;
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        StandInKeyStore.Entry entry = StandInKeyStore.get(alias);
        return entry == null ? null : new Date(entry.created.getTime());
    }

    @Override
    public void engineDeleteEntry(String alias) {
        StandInKeyStore.remove(alias);
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
        throw new UnsupportedOperationException("AndroidKeyStore stand-in takes keys only from its generator");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        throw new UnsupportedOperationException("AndroidKeyStore stand-in takes keys only from its generator");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
        throw new UnsupportedOperationException("AndroidKeyStore stand-in holds no certificate entries");
    }
}
