/*
 * Carries the base64 CMS items that CmsService.extract unwraps, one DataDto for each.
 */
package kz.dralenia.bundle.dto.request;

import java.util.List;

public class CmsExtractRequest {
    private final List<DataDto> dataList;

    public CmsExtractRequest(List<DataDto> dataList) {
        this.dataList = dataList;
    }

    public List<DataDto> getDataList() {
        return dataList;
    }
}
