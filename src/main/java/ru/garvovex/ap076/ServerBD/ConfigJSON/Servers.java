/*
 * Holds the server URLs from the config: the static base and the file storage.
 */
package ru.garvovex.ap076.ServerBD.ConfigJSON;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class Servers {
    /**
     * static is a Java keyword, so this annotation maps the JSON key "static" onto staticField.
     */
    @SerializedName("static")
    private String staticField;
    private String storage;             // ссылка на хранилище файлов

    public Servers(String statickField, String storage) {
        this.staticField = statickField;
        this.storage = storage;
    }

    public String getStatic() {
        return staticField;
    }
    public String getStorage() {
        return storage;
    }
}
