/*
 * Checks a signer certificate before use. An optional owner match against its subject comes first,
 * then PKIX validation of the chain with an OCSP pass, a CRL pass, or both one after the other.
 * Each failure raises an unchecked exception.
 */
package kz.dralenia.bundle.util;

import java.security.GeneralSecurityException;
import java.security.cert.CertPathValidator;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.PKIXRevocationChecker.Option;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import kz.dralenia.bundle.wrapper.CertificateWrapper;

public class CertificateUtil {

    /**
     * A non-empty keyUser must be the subject's IIN or BIN; the status is checked by OCSP and CRL as flagged.
     */
    public static void validateCertificateKeyUser(String keyUser, CertificateWrapper certificate, boolean checkOcsp,
            boolean checkCrl) {
        if (keyUser != null && !keyUser.isEmpty()) {
            // Splitting on ", " yields whole RDNs, so key user 123456789012 must appear exactly as
            // SERIALNUMBER=IIN123456789012 or OU=BIN123456789012.
            List<String> subject = Arrays.asList(certificate.getCertificate().getSubjectX500Principal().toString()
                    .split(", "));
            if (!subject.contains("SERIALNUMBER=IIN" + keyUser) && !subject.contains("OU=BIN" + keyUser)) {
                throw new IllegalArgumentException("Сертификат не принадлежит пользователю " + keyUser);
            }
        }
        if (checkOcsp) {
            // OCSP is the default for the JDK's PKIX revocation checker, and NO_FALLBACK stops it
            // from trying CRLs when OCSP fails.
            validateRevocation(certificate.getChain(), EnumSet.of(Option.NO_FALLBACK));
        }
        if (checkCrl) {
            // PREFER_CRLS together with NO_FALLBACK checks by CRL only, so setting both flags runs
            // two complete validations.
            validateRevocation(certificate.getChain(), EnumSet.of(Option.PREFER_CRLS, Option.NO_FALLBACK));
        }
    }

    private static void validateRevocation(Certificate[] chain, Set<Option> options) {
        try {
            CertPathValidator validator = CertPathValidator.getInstance("PKIX");
            PKIXRevocationChecker checker = (PKIXRevocationChecker) validator.getRevocationChecker();
            checker.setOptions(options);
            // The last entry becomes the trust anchor and is left out of the path, so a chain of
            // user, intermediate, root validates user and intermediate against the root.
            PKIXParameters parameters = new PKIXParameters(Set.of(new TrustAnchor((X509Certificate) chain[chain.length - 1], null)));
            parameters.addCertPathChecker(checker);
            validator.validate(CertificateFactory.getInstance("X.509").generateCertPath(
                    Arrays.asList(chain).subList(0, chain.length - 1)), parameters);
        } catch (GeneralSecurityException e) {
            // Every GeneralSecurityException, including a revoked status, becomes an
            // IllegalStateException with the reason appended.
            throw new IllegalStateException("Сертификат не прошёл проверку отзыва: " + e.getMessage(), e);
        }
    }
}
