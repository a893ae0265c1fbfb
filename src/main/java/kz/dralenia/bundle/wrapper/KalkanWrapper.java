/*
 * Opens the request's key container with the KalkanCrypt provider obtained through OSGi and
 * returns the key and chain under the request's alias. It also reduces an exception chain to its
 * innermost message for display.
 */
package kz.dralenia.bundle.wrapper;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;

import kz.dralenia.bundle.common.BundleProvider;
import kz.dralenia.bundle.dto.request.DocumentSignatureRequest;
import kz.gov.pki.kalkan.Storage;
import kz.gov.pki.provider.utils.KeyStoreUtil;

public class KalkanWrapper {

    public KeyStoreWrapper read(DocumentSignatureRequest request) {
        try {
            char[] password = request.getPassword().toCharArray();
            KeyStore keyStore = KeyStoreUtil.getKeyStore(Storage.get(request.getStorageName()), request.getContainer(),
                    password, BundleProvider.KALKANCRYPT.getProvider());
            // For an alias missing from the store, KeyStore returns a null key and a null chain
            // rather than throwing here.
            return new KeyStoreWrapper((PrivateKey) keyStore.getKey(request.getAlias(), password),
                    new CertificateWrapper(keyStore.getCertificateChain(request.getAlias())));
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(createMessageFromException(e), e);
        }
    }

    public static String createMessageFromException(Throwable exception) {
        Throwable cause = exception;
        // Walks getCause to the end, so a wrapped error reports the root's message, which is null
        // if the root has none.
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        return cause.getMessage();
    }
}
