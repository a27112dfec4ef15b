/*
 * A key and value pair set once in the constructor; the shown code only reads them back.
 */
package ru.garvovex.ap076.pushes;

public class PushEvent {

    private String key;
    private String value;

    public PushEvent(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
