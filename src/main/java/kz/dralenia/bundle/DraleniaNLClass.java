/*
 * Exposes three NCALayer methods that take and return JSON strings: the two-step signing pair and
 * a standalone CMS extraction. Signing opens the key store once per signDralenia call, groups the
 * submitted items by data type and hands each group to signEsfData, signXmlData or signCms on the
 * same request object. Most failures come back as a JSON object with a single errorCode field
 * rather than being thrown. A failure inside one type's group replaces only that type's value in
 * the result.
 */
package kz.dralenia.bundle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.security.auth.x500.X500PrivateCredential;

import kz.dralenia.bundle.common.BundleLog;
import kz.dralenia.bundle.common.BundleProvider;
import kz.dralenia.bundle.dto.request.CmsExtractRequest;
import kz.dralenia.bundle.dto.request.DataDto;
import kz.dralenia.bundle.dto.request.DataType;
import kz.dralenia.bundle.dto.request.DocumentSignatureRequest;
import kz.dralenia.bundle.dto.response.CmsExtractResponse;
import kz.dralenia.bundle.dto.response.CmsResponse;
import kz.dralenia.bundle.dto.response.DocumentSignatureResponse;
import kz.dralenia.bundle.gui.dialog.DraleniaSignerDialog;
import kz.dralenia.bundle.gui.model.StorageInfo;
import kz.dralenia.bundle.gui.types.ClientException;
import kz.dralenia.bundle.service.CmsService;
import kz.dralenia.bundle.util.CertificateUtil;
import kz.dralenia.bundle.util.EsfSignUtil;
import kz.dralenia.bundle.util.JsonParserUtil;
import kz.dralenia.bundle.util.XmlSignUtil;
import kz.dralenia.bundle.wrapper.CertificateWrapper;
import kz.dralenia.bundle.wrapper.KalkanWrapper;
import kz.dralenia.bundle.wrapper.KeyStoreWrapper;
import kz.gov.pki.kalkan.Storage;
import kz.gov.pki.kalkan.jce.provider.cms.CMSException;
import kz.gov.pki.osgi.layer.annotations.NCALayerClass;
import kz.gov.pki.osgi.layer.annotations.NCALayerMethod;
import kz.gov.pki.provider.utils.KeyStoreUtil;
import kz.gov.pki.reference.KNCACertificateType;

import org.json.JSONObject;

/**
 * Signing is done in two steps. getSignerInfo opens the key dialog and returns a random token, and
 * signDralenia then signs using the request stored under that token. Both steps share one static
 * map. signDralenia removes the entry, so a token signs once.
 */
@NCALayerClass
public class DraleniaNLClass {
    /**
     * The map is static, so tokens survive across the separate calls to getSignerInfo and
     * signDralenia on any instance. An entry stays until signDralenia is called with its token.
     */
    private static final Map<String, DocumentSignatureRequest> SIGNATURE_REQUEST_MAP = new HashMap<>();
    private static final SecureRandom TOKEN_RANDOM = new SecureRandom();

    /**
     * Runs initRequest, which shows the key dialog and fills the request, then answers
     * {"userCertInfo": subject DN, "token": key}. If initRequest fails with ClientException or a
     * runtime error, including a wrapped key store error, the answer is an errorCode JSON and
     * nothing is stored.
     */
    @NCALayerMethod
    public String getSignerInfo(String json) {
        try {
            Map<String, String> map = new HashMap<>();
            DocumentSignatureRequest signerRequest = initRequest(json);
            String userCertInfo = signerRequest.getUserCertInfo();
            map.put("userCertInfo", userCertInfo);
            byte[] tokenBytes = new byte[32];
            TOKEN_RANDOM.nextBytes(tokenBytes);
            // The 32 random bytes encode to 44 Base64 characters: 11 groups of 4, the last ending
            // in one '=' pad. The standard alphabet may include '+' and '/', and the caller must
            // pass the token back unchanged, since the map lookup needs an exact match.
            String token = Base64.getEncoder().encodeToString(tokenBytes);
            map.put("token", token);
            // The stored request keeps the container path and password that the user entered in
            // the dialog, so signDralenia does not ask for them again.
            SIGNATURE_REQUEST_MAP.put(token, signerRequest);
            return new JSONObject(map).toString();
        }catch (RuntimeException | ClientException e){
            e.printStackTrace();
            BundleLog.LOG.error("Ошибка!", e);
            Map<String, String> errorResponseMap = new HashMap<>();
            errorResponseMap.put("errorCode", "Ошибка! " + e.getMessage());
            return new JSONObject(errorResponseMap).toString();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Expects the token from getSignerInfo, and optionally dataList and certificateKeyUser. The
     * key store is read and the certificate checked even when dataList is absent, in which case
     * the answer is { "signedResult" : {} }.
     */
    @NCALayerMethod
    public String signDralenia(String json) {
        try {
            BundleLog.LOG.info(json);
            // The reply is built as text so that each type's value, already a JSON string from a
            // sign method, is pasted in raw instead of being quoted as a string.
            StringBuilder resultJson = new StringBuilder("{ \"signedResult\" : {");
            JSONObject jsonObject = new JSONObject(json);
            String token = jsonObject.getString("token");
            // If the token is unknown, remove returns null and the next call on signerRequest throws
            // NullPointerException. The RuntimeException handler below then turns that into an
            // errorCode response.
            DocumentSignatureRequest signerRequest = SIGNATURE_REQUEST_MAP.remove(token);

            List<DataDto> esfDataDtoList = new ArrayList<>();
            if (jsonObject.has("dataList")) {
                esfDataDtoList.addAll(JsonParserUtil.getDataList(json));
            }

            signerRequest.getUserCertInfo();

            // A certificateKeyUser sent here replaces the value stored in the first step before
            // the certificate check uses it.
            if (jsonObject.has("certificateKeyUser")) {
                signerRequest.setCertificateKeyUser(jsonObject.getString("certificateKeyUser"));
            }

            KalkanWrapper kalkanWrapper = new KalkanWrapper();
            // The key store is opened from the stored request, so the container and password come
            // from the dialog step. The certificate read here is only checked, using the request's
            // OCSP and CRL flags; the sign methods load their own credential.
            KeyStoreWrapper ks = kalkanWrapper.read(signerRequest);
            CertificateWrapper cert = ks.getCertificate();
            CertificateUtil.validateCertificateKeyUser(signerRequest.getCertificateKeyUser(), cert,
                    signerRequest.getCheckOcsp(), signerRequest.getCheckCrl());

            // Type names are upper-cased into a set, so "esf" and "Esf" on two items both count
            // once as ESF.
            Set<String> dataTypeSet = esfDataDtoList.stream().map(dataDto -> dataDto.getDataType().toUpperCase()).collect(Collectors.toSet());

            // Groups are emitted in DataType declaration order, not request order, and types
            // missing from the set are skipped. Each part looks like "ESF": <json>, and parts are
            // joined with ", ". The key uses the enum constant name, while matching uses getName.
            resultJson.append(Arrays.stream(DataType.values()).filter(dataType -> dataTypeSet.contains(dataType.getName()))
                    .map(dataType -> {
                        StringBuilder tmpSb = new StringBuilder();
                        List<DataDto> tmpDataList = esfDataDtoList.stream().filter(d -> d.getDataType()
                                .equalsIgnoreCase(dataType.getName())).collect(Collectors.toList());
                        if (tmpDataList != null && !tmpDataList.isEmpty()) {
                            // One request object serves every group, so its data list must be set
                            // to this group right before the sign call reads it. The stream is
                            // sequential, so groups do not overlap.
                            signerRequest.setDataList(tmpDataList);
                            tmpSb.append("\"");
                            tmpSb.append(dataType.name());
                            tmpSb.append("\": ");
                            if(dataType.equals(DataType.ESF)){
                                // On failure, the sign methods return an errorCode object, which
                                // becomes this type's value while the other types still sign.
                                tmpSb.append(signEsfData(signerRequest));
                            }else if(dataType.equals(DataType.XML)){
                                tmpSb.append(signXmlData(signerRequest));
                            }else{
                                tmpSb.append(signCms(signerRequest));
                            }
                        }
                        return tmpSb.toString();
                    }).collect(Collectors.joining(", ")));
            resultJson.append("} }");
            return resultJson.toString();

        } catch (RuntimeException e) {
            e.printStackTrace();
            BundleLog.LOG.error("Ошибка!", e);
            Map<String, String> errorResponseMap = new HashMap<>();
            errorResponseMap.put("errorCode", "Ошибка! " + e.getMessage());
            return new JSONObject(errorResponseMap).toString();
        }catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends the whole data list to CmsService in one call and serialises the list of results it
     * returns. Only runtime failures are caught, and they are turned into the errorCode form.
     */
    public String signCms(DocumentSignatureRequest signerRequest){
        try {
            CmsService cmsService = new CmsService();
            List<CmsResponse> cmsResponse = cmsService.createOrAddSigners(signerRequest);
            return JsonParserUtil.getCmsResponseArrayAsJson(cmsResponse);
        }
        catch (RuntimeException e) {
            e.printStackTrace();
            BundleLog.LOG.error("Ошибка!", e);
            Map<String, String> errorResponseMap = new HashMap<>();
            errorResponseMap.put("errorCode", "Ошибка! " + e.getMessage());
            return new JSONObject(errorResponseMap).toString();
        }
    }

    /**
     * Works apart from the token map and the dialog: the request's data list goes straight to
     * CmsService.extract. Only IOException and CMSException become an errorCode, with its text
     * from KalkanWrapper.createMessageFromException; runtime exceptions reach the caller.
     */
    @NCALayerMethod
    public String extractFromCms(String jsonExtractFromCmsRequest) {

        try {
            List<DataDto> dataDtoList = JsonParserUtil.getDataList(jsonExtractFromCmsRequest);
            CmsExtractRequest cmsExtractRequest = new CmsExtractRequest(dataDtoList);
            CmsService cmsService = new CmsService();
            CmsExtractResponse cmsExtractResponse = cmsService.extract(cmsExtractRequest);
            return JsonParserUtil.getExtractFromCmsResponseArrayAsJson(cmsExtractResponse);
        } catch (IOException | CMSException e) {
            BundleLog.LOG.error("Ошибка!", e);
            e.printStackTrace();
            Map<String, String> errorResponseMap = new HashMap<>();
            errorResponseMap.put("errorCode", "Ошибка! " + KalkanWrapper.createMessageFromException(e));
            return new JSONObject(errorResponseMap).toString();
        }
    }

    /**
     * Loads one credential from the request's storage, container and password, then signs each
     * item in list order. Any exception, even on the last item, discards the earlier results and
     * returns one errorCode object for the whole group.
     */
    public String signXmlData(DocumentSignatureRequest documentSignatureRequest){
        List<DocumentSignatureResponse> documentSignatureResponseList = new ArrayList<>();
        try {
            X500PrivateCredential x500PrivateCredential = EsfSignUtil.loadCredentialFromStream(Storage.get(
                            documentSignatureRequest.getStorageName()), documentSignatureRequest.getContainer(),
                    documentSignatureRequest.getPassword());
            for (DataDto dataDto : documentSignatureRequest.getDataList()) {
                // Each item is Base64 text holding UTF-8 XML. Every carriage return is removed
                // before signing, so "a\r\nb" is signed as "a\nb", and a CRLF file gets the same
                // signature input as its LF form.
                DocumentSignatureResponse documentSignatureResponse =
                        XmlSignUtil.signatureResponse(new String(Base64.getDecoder().decode(dataDto.getData()),
                                StandardCharsets.UTF_8).replaceAll("\\r", ""), x500PrivateCredential,
                                dataDto.getFileName());
                documentSignatureResponseList.add(documentSignatureResponse);
            }
            return JsonParserUtil.getEsfResponseArrayAsJson(documentSignatureResponseList);
        }
        catch (Exception e) {
            BundleLog.LOG.error("Ошибка!", e);
            e.printStackTrace();
            Map<String, String> errorResponseMap = new HashMap<>();
            errorResponseMap.put("errorCode", "Ошибка! " + e.getMessage());
            return new JSONObject(errorResponseMap).toString();
        }
    }

    /**
     * Follows the same steps as signXmlData, including the single credential load and the
     * carriage-return removal, but each item goes to EsfSignUtil.signatureResponse. The results
     * use the same JSON serialiser.
     */
    public String signEsfData(DocumentSignatureRequest documentSignatureRequest){
        List<DocumentSignatureResponse> documentSignatureResponseList = new ArrayList<>();
        try {
            X500PrivateCredential x500PrivateCredential = EsfSignUtil.loadCredentialFromStream(Storage.get(
                            documentSignatureRequest.getStorageName()), documentSignatureRequest.getContainer(),
                    documentSignatureRequest.getPassword());
            for (DataDto dataDto : documentSignatureRequest.getDataList()) {
                DocumentSignatureResponse documentSignatureResponse =
                        EsfSignUtil.signatureResponse(new String(Base64.getDecoder().decode(dataDto.getData()),
                                StandardCharsets.UTF_8).replaceAll("\\r", ""), x500PrivateCredential,
                                dataDto.getFileName());
                documentSignatureResponseList.add(documentSignatureResponse);
            }
            return JsonParserUtil.getEsfResponseArrayAsJson(documentSignatureResponseList);
        }
        catch (Exception e) {
            BundleLog.LOG.error("Ошибка!", e);
            e.printStackTrace();
            Map<String, String> errorResponseMap = new HashMap<>();
            errorResponseMap.put("errorCode", "Ошибка! " + e.getMessage());
            return new JSONObject(errorResponseMap).toString();
        }
    }

    /**
     * Builds a StorageInfo for the requested storage and hands it to a signature-key dialog whose
     * title is given as a message key. The caller reads container, password and alias from this
     * object as soon as setVisible returns.
     */
    private StorageInfo getStorageInfo(String storageName) throws ClientException {
        StorageInfo storageInfo = new StorageInfo(storageName);
        Map<String, String> titles = new HashMap<>();
        titles.put("title", "label.signerDialog.plainDataTitle");

        DraleniaSignerDialog draleniaSignerDialog = new DraleniaSignerDialog(storageInfo, KNCACertificateType.SIGNATURE, titles);
        draleniaSignerDialog.setVisible(true);
        return storageInfo;
    }

    /**
     * Parses the request, runs the dialog, and fills in container, password, alias and
     * userCertInfo. It returns only when all four are set; otherwise it throws, with key store and
     * certificate errors wrapped in RuntimeException.
     */
    private DocumentSignatureRequest initRequest(String esfDocumentSignRequest) throws ClientException, KeyStoreException {
        DocumentSignatureRequest documentSignatureRequest = JsonParserUtil.getSignerRequest(esfDocumentSignRequest);
        StorageInfo storageInfo = getStorageInfo(documentSignatureRequest.getStorageName());
        if (storageInfo.getContainer() != null && storageInfo.getContainer().length() > 0) {
            documentSignatureRequest.setContainer(storageInfo.getContainer());
            System.out.println("Container: " + storageInfo.getContainer());
            if (documentSignatureRequest.getContainer() == null || storageInfo.getContainer().length() <= 0 || storageInfo.getPassword() == null || storageInfo.getPassword().length <= 0) {
                throw new RuntimeException("Не достаточно данных для подписи!");
            }
            // The password char array is copied into a String so it can be stored on the request
            // and reused by signDralenia.
            documentSignatureRequest.setPassword(new String(storageInfo.getPassword()));
            try {
                KeyStore keyStore = KeyStoreUtil.getKeyStore(Storage.get(documentSignatureRequest.getStorageName()),
                        documentSignatureRequest.getContainer(),
                        documentSignatureRequest.getPassword().toCharArray(),
                        BundleProvider.KALKANCRYPT.getProvider());
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                // The certificate is looked up by the alias chosen in the dialog and re-parsed
                // through the X.509 CertificateFactory; its subject DN becomes userCertInfo. If
                // the alias has no certificate, getCertificate returns null, the getEncoded call
                // throws, and the catch below wraps that error.
                X509Certificate x509Certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(keyStore.getCertificate(storageInfo.getAlias()).getEncoded()));
                documentSignatureRequest.setAlias(new String(storageInfo.getAlias()));
                documentSignatureRequest.setUserCertInfo(x509Certificate.getSubjectDN().toString());
                return documentSignatureRequest;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        else throw new RuntimeException("Не достаточно данных для подписи!");
    }
}
