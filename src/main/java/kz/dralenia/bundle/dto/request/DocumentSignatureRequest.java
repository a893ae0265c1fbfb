/*
 * Collects one signing request. The storage name and the OCSP and CRL flags are fixed when it is
 * built, while the key user, container, password, alias, signer info and data items can be set
 * afterwards.
 */
package kz.dralenia.bundle.dto.request;

import java.util.List;

public class DocumentSignatureRequest {
    private final String storageName;
    private final boolean checkOcsp;
    private final boolean checkCrl;
    /**
     * Unlike the flags, this can be replaced after construction through its setter.
     */
    private String certificateKeyUser;
    private String container;
    /**
     * Must be set before KalkanWrapper.read, which calls toCharArray on it directly; the same
     * characters unlock the container and the key.
     */
    private String password;
    /**
     * Names the entry from which KalkanWrapper.read takes both the private key and the certificate
     * chain.
     */
    private String alias;
    private String userCertInfo;
    /**
     * Must be set before CmsService.createOrAddSigners, which iterates it directly and signs each
     * item separately.
     */
    private List<DataDto> dataList;

    public DocumentSignatureRequest(String storageName, String certificateKeyUser, boolean checkOcsp, boolean checkCrl) {
        this.storageName = storageName;
        this.certificateKeyUser = certificateKeyUser;
        this.checkOcsp = checkOcsp;
        this.checkCrl = checkCrl;
    }

    public String getStorageName() {
        return storageName;
    }

    public boolean getCheckOcsp() {
        return checkOcsp;
    }

    public boolean getCheckCrl() {
        return checkCrl;
    }

    public String getCertificateKeyUser() {
        return certificateKeyUser;
    }

    public void setCertificateKeyUser(String certificateKeyUser) {
        this.certificateKeyUser = certificateKeyUser;
    }

    public String getContainer() {
        return container;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getUserCertInfo() {
        return userCertInfo;
    }

    public void setUserCertInfo(String userCertInfo) {
        this.userCertInfo = userCertInfo;
    }

    public List<DataDto> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataDto> dataList) {
        this.dataList = dataList;
    }
}
