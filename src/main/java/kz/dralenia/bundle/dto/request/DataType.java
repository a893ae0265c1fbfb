/*
 * Lists the item kinds; getName gives the constant's exact name, for example "ESF".
 */
package kz.dralenia.bundle.dto.request;

public enum DataType {
    ESF, XML, CMS;

    public String getName() {
        return name();
    }
}
