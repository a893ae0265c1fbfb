/*
 * Loads a signing credential from a key container through the Kalkan provider registered in
 * java.security. It then makes a plain base64 signature over a document's UTF-8 bytes and returns
 * it beside the unchanged document.
 */
package kz.dralenia.bundle.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;

import javax.security.auth.x500.X500PrivateCredential;

import kz.dralenia.bundle.dto.response.DocumentSignatureResponse;
import kz.gov.pki.kalkan.Storage;
import kz.gov.pki.kalkan.jce.provider.KalkanProvider;
import kz.gov.pki.provider.utils.KeyStoreUtil;

public class EsfSignUtil {

    public static X500PrivateCredential loadCredentialFromStream(Storage storage, String container, String password)
            throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException {
        // The provider is looked up in Security by name, not taken from BundleProvider, so it must
        // already be registered there.
        KeyStore keyStore = KeyStoreUtil.getKeyStore(storage, container, password.toCharArray(),
                Security.getProvider(KalkanProvider.PROVIDER_NAME));
        // The first key entry in alias order is taken, whatever its key usage, unlike the dialog's
        // search.
        for (String alias : Collections.list(keyStore.aliases())) {
            if (keyStore.isKeyEntry(alias)) {
                try {
                    return new X500PrivateCredential((X509Certificate) keyStore.getCertificate(alias),
                            (PrivateKey) keyStore.getKey(alias, password.toCharArray()), alias);
                } catch (GeneralSecurityException e) {
                    // A key that cannot be recovered is rewrapped so that callers only see the
                    // declared KeyStoreException.
                    throw new KeyStoreException(e);
                }
            }
        }
        throw new KeyStoreException("В контейнере нет ключа");
    }

    public static DocumentSignatureResponse signatureResponse(String xml, X500PrivateCredential credential,
            String fileName) throws GeneralSecurityException {
        // The verifier must use the same exact UTF-8 bytes of the XML text and the same algorithm
        // as the certificate's own signature algorithm.
        Signature signature = Signature.getInstance(credential.getCertificate().getSigAlgName());
        signature.initSign(credential.getPrivateKey());
        signature.update(xml.getBytes(StandardCharsets.UTF_8));
        return new DocumentSignatureResponse(fileName, xml, Base64.getEncoder().encodeToString(signature.sign()));
    }
}
