// Stand-in for the crypto library's key storages: PKCS12 files only (hardware tokens are devices).
package kz.gov.pki.kalkan;

public enum Storage {
    PKCS12;

    public static Storage get(String name) {
        return valueOf(name);
    }
}
