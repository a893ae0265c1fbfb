// Stand-in for the crypto library's key store helper: opens a container file.
package kz.gov.pki.provider.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.cert.CertificateException;

import kz.gov.pki.kalkan.Storage;

public class KeyStoreUtil {
    public static KeyStore getKeyStore(Storage storage, String path, char[] password, Provider provider)
            throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance(storage.name(), provider);
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        return keyStore;
    }
}
