/*
 * Returns the content taken out of each CMS item as a DataDto with a null type and the source file
 * name.
 */
package kz.dralenia.bundle.dto.response;

import java.util.List;

import kz.dralenia.bundle.dto.request.DataDto;

public class CmsExtractResponse {
    private final List<DataDto> dataList;

    public CmsExtractResponse(List<DataDto> dataList) {
        this.dataList = dataList;
    }

    public List<DataDto> getDataList() {
        return dataList;
    }
}
