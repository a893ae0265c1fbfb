// Stand-in for the crypto library's certificate types.
package kz.gov.pki.reference;

public enum KNCACertificateType {
    SIGNATURE
}
