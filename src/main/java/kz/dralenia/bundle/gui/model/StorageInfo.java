/*
 * Carries the dialog's result. The storage name is fixed when the object is created; container,
 * password and alias stay null until DraleniaSignerDialog sets them.
 */
package kz.dralenia.bundle.gui.model;

public class StorageInfo {
    private final String storageName;
    private String container;
    private char[] password;
    private String alias;

    public StorageInfo(String storageName) {
        this.storageName = storageName;
    }

    public String getStorageName() {
        return storageName;
    }

    public String getContainer() {
        return container;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    public char[] getPassword() {
        return password;
    }

    /**
     * Keeps the caller's array itself, and getPassword hands back that same array.
     */
    public void setPassword(char[] password) {
        this.password = password;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
