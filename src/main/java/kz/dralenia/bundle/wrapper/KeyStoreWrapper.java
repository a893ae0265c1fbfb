/*
 * Pairs the private key read from a container with the wrapped certificate chain of the same
 * alias, as KalkanWrapper.read builds it.
 */
package kz.dralenia.bundle.wrapper;

import java.security.PrivateKey;

public class KeyStoreWrapper {
    private final PrivateKey privateKey;
    private final CertificateWrapper certificate;

    public KeyStoreWrapper(PrivateKey privateKey, CertificateWrapper certificate) {
        this.privateKey = privateKey;
        this.certificate = certificate;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public CertificateWrapper getCertificate() {
        return certificate;
    }
}
