/*
 * Holds a certificate chain whose first entry is the signer's certificate, cast to X509Certificate
 * on read; CertificateUtil treats the last entry as the trust anchor.
 */
package kz.dralenia.bundle.wrapper;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

public class CertificateWrapper {
    private final Certificate[] chain;

    public CertificateWrapper(Certificate[] chain) {
        this.chain = chain;
    }

    public X509Certificate getCertificate() {
        return (X509Certificate) chain[0];
    }

    public Certificate[] getChain() {
        return chain;
    }
}
