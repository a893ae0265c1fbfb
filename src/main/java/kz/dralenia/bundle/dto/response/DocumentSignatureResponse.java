/*
 * Holds the result for one document: its file name, the XML as returned, and a separate base64
 * signature. XmlSignUtil leaves signature null because its signature sits inside the XML.
 */
package kz.dralenia.bundle.dto.response;

public class DocumentSignatureResponse {
    private final String fileName;
    private final String xml;
    private final String signature;

    public DocumentSignatureResponse(String fileName, String xml, String signature) {
        this.fileName = fileName;
        this.xml = xml;
        this.signature = signature;
    }

    public String getFileName() {
        return fileName;
    }

    public String getXml() {
        return xml;
    }

    public String getSignature() {
        return signature;
    }
}
