// Stand-in for the crypto library's CMS error.
package kz.gov.pki.kalkan.jce.provider.cms;

public class CMSException extends Exception {
    public CMSException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
