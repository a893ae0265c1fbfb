/*
 * Builds and unwraps CMS signatures. createOrAddSigners opens the signer's key once through
 * KalkanWrapper, then for each base64 item either co-signs an existing CMS or wraps raw content in
 * a new CMS. extract decodes each CMS and returns its content.
 */
package kz.dralenia.bundle.service;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import kz.dralenia.bundle.dto.request.CmsExtractRequest;
import kz.dralenia.bundle.dto.request.DataDto;
import kz.dralenia.bundle.dto.request.DocumentSignatureRequest;
import kz.dralenia.bundle.dto.response.CmsExtractResponse;
import kz.dralenia.bundle.dto.response.CmsResponse;
import kz.dralenia.bundle.wrapper.KalkanWrapper;
import kz.dralenia.bundle.wrapper.KeyStoreWrapper;
import kz.gov.pki.kalkan.jce.provider.cms.CMSException;
import kz.gov.pki.kalkan.jce.provider.cms.CMSSignedData;
import kz.gov.pki.kalkan.jce.provider.cms.CMSSignedDataGenerator;

public class CmsService {

    // A CMS item gets this signer beside its own; other data becomes a new CMS with the content attached.
    public List<CmsResponse> createOrAddSigners(DocumentSignatureRequest request) {
        // The key store is opened before the loop, so a bad container, password or alias fails the
        // whole request before any item is processed.
        KeyStoreWrapper keyStore = new KalkanWrapper().read(request);
        X509Certificate certificate = keyStore.getCertificate().getCertificate();
        List<CmsResponse> responses = new ArrayList<>();
        for (DataDto dataDto : request.getDataList()) {
            byte[] content = Base64.getDecoder().decode(dataDto.getData());
            try {
                CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
                // The algorithm name comes from certificate.getSigAlgName, the algorithm the
                // certificate itself is signed with.
                generator.addSigner(keyStore.getPrivateKey(), certificate, certificate.getSigAlgName());
                // Whatever fails to parse as CMS gives null and is treated as raw content, so the
                // item's dataType plays no part in this choice.
                CMSSignedData signedData = readSignedData(content);
                if (signedData != null) {
                    generator.addSigners(signedData);
                    // The new signer must cover the original content, so that content is taken out
                    // and attached again beside the existing signers.
                    content = signedData.getSignedContent();
                }
                byte[] cms = generator.generate(content, true).getEncoded();
                responses.add(new CmsResponse(dataDto.getFileName(), Base64.getEncoder().encodeToString(cms)));
            } catch (CMSException | IOException e) {
                throw new IllegalStateException(KalkanWrapper.createMessageFromException(e), e);
            }
        }
        return responses;
    }

    public CmsExtractResponse extract(CmsExtractRequest request) throws CMSException, IOException {
        List<DataDto> contents = new ArrayList<>();
        for (DataDto dataDto : request.getDataList()) {
            // Unlike createOrAddSigners, input that is not CMS is not tolerated here: the
            // CMSException goes to the caller.
            byte[] content = new CMSSignedData(Base64.getDecoder().decode(dataDto.getData())).getSignedContent();
            contents.add(new DataDto(null, Base64.getEncoder().encodeToString(content), dataDto.getFileName()));
        }
        return new CmsExtractResponse(contents);
    }

    private static CMSSignedData readSignedData(byte[] data) {
        try {
            return new CMSSignedData(data);
        } catch (CMSException e) {
            return null;
        }
    }
}
