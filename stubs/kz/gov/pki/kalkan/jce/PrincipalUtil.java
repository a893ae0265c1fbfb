// Stand-in for the crypto library's principal helper.
package kz.gov.pki.kalkan.jce;

import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class PrincipalUtil {
    public static X500Principal getSubjectX509Principal(X509Certificate certificate) {
        return certificate.getSubjectX500Principal();
    }
}
