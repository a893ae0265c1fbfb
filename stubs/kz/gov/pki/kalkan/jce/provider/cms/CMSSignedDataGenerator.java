// Stand-in for the crypto library's CMS generator, handed on to BouncyCastle.
package kz.gov.pki.kalkan.jce.provider.cms;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class CMSSignedDataGenerator {
    private final org.bouncycastle.cms.CMSSignedDataGenerator generator = new org.bouncycastle.cms.CMSSignedDataGenerator();

    public void addSigner(PrivateKey key, X509Certificate certificate, String algorithm) throws CMSException {
        try {
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder()
                    .build()).build(new JcaContentSignerBuilder(algorithm).build(key), certificate));
            generator.addCertificates(new JcaCertStore(List.of(certificate)));
        } catch (Exception e) {
            throw new CMSException(e);
        }
    }

    public void addSigners(CMSSignedData signedData) throws CMSException {
        try {
            generator.addSigners(signedData.signedData.getSignerInfos());
            generator.addCertificates(signedData.signedData.getCertificates());
        } catch (org.bouncycastle.cms.CMSException e) {
            throw new CMSException(e);
        }
    }

    public CMSSignedData generate(byte[] content, boolean encapsulate) throws CMSException {
        try {
            return new CMSSignedData(generator.generate(new CMSProcessableByteArray(content), encapsulate));
        } catch (org.bouncycastle.cms.CMSException e) {
            throw new CMSException(e);
        }
    }
}
