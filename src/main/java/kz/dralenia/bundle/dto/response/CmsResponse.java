/*
 * Pairs an item's file name with its encoded CMS as base64; CmsService makes one for each signed
 * item.
 */
package kz.dralenia.bundle.dto.response;

public class CmsResponse {
    private final String fileName;
    private final String cms;

    public CmsResponse(String fileName, String cms) {
        this.fileName = fileName;
        this.cms = cms;
    }

    public String getFileName() {
        return fileName;
    }

    public String getCms() {
        return cms;
    }
}
