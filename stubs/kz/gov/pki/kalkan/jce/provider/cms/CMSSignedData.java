// Stand-in for the crypto library's CMS SignedData, handed on to BouncyCastle.
package kz.gov.pki.kalkan.jce.provider.cms;

import java.io.IOException;

public class CMSSignedData {
    final org.bouncycastle.cms.CMSSignedData signedData;

    CMSSignedData(org.bouncycastle.cms.CMSSignedData signedData) {
        this.signedData = signedData;
    }

    public CMSSignedData(byte[] encoded) throws CMSException {
        try {
            signedData = new org.bouncycastle.cms.CMSSignedData(encoded);
        } catch (org.bouncycastle.cms.CMSException | RuntimeException e) {
            throw new CMSException(e);
        }
    }

    public byte[] getSignedContent() {
        return (byte[]) signedData.getSignedContent().getContent();
    }

    public byte[] getEncoded() throws IOException {
        return signedData.getEncoded();
    }
}
