/*
 * Converts between JSON text and the DTOs. It reads the signer request and the dataList array, and
 * writes lists of responses as JSON arrays whose keys come from the DTO getters, so a CmsResponse
 * becomes an object with fileName and cms.
 */
package kz.dralenia.bundle.util;

import java.util.ArrayList;
import java.util.List;

import kz.dralenia.bundle.dto.request.DataDto;
import kz.dralenia.bundle.dto.request.DocumentSignatureRequest;
import kz.dralenia.bundle.dto.response.CmsExtractResponse;
import kz.dralenia.bundle.dto.response.CmsResponse;
import kz.dralenia.bundle.dto.response.DocumentSignatureResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParserUtil {

    public static DocumentSignatureRequest getSignerRequest(String json) {
        JSONObject jsonObject = new JSONObject(json);
        // storageName is required, and getString throws a JSONException without it. checkOcsp and
        // checkCrl default to false and certificateKeyUser to null.
        return new DocumentSignatureRequest(jsonObject.getString("storageName"),
                jsonObject.optString("certificateKeyUser", null), jsonObject.optBoolean("checkOcsp"),
                jsonObject.optBoolean("checkCrl"));
    }

    public static List<DataDto> getDataList(String json) {
        List<DataDto> dataList = new ArrayList<>();
        // A missing dataList, or any item without data, throws a JSONException; an empty array
        // gives an empty list.
        JSONArray jsonArray = new JSONObject(json).getJSONArray("dataList");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            dataList.add(new DataDto(item.optString("dataType"), item.getString("data"), item.optString("fileName", null)));
        }
        return dataList;
    }

    public static String getEsfResponseArrayAsJson(List<DocumentSignatureResponse> responses) {
        return new JSONArray(responses).toString();
    }

    public static String getCmsResponseArrayAsJson(List<CmsResponse> responses) {
        return new JSONArray(responses).toString();
    }

    public static String getExtractFromCmsResponseArrayAsJson(CmsExtractResponse response) {
        return new JSONArray(response.getDataList()).toString();
    }
}
