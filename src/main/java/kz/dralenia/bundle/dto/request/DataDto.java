/*
 * Holds one item: a type tag, base64 content and a file name. When JsonParserUtil builds it, a
 * missing type becomes empty and a missing file name null.
 */
package kz.dralenia.bundle.dto.request;

public class DataDto {
    private final String dataType;
    private final String data;
    private final String fileName;

    public DataDto(String dataType, String data, String fileName) {
        this.dataType = dataType;
        this.data = data;
        this.fileName = fileName;
    }

    public String getDataType() {
        return dataType;
    }

    public String getData() {
        return data;
    }

    public String getFileName() {
        return fileName;
    }
}
