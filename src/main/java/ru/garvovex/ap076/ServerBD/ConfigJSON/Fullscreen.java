/*
 * Carries the subscription full-screen settings: an enabled flag, a title, a subtitle, feature
 * lines and a disclaimer, each returned as stored.
 */
package ru.garvovex.ap076.ServerBD.ConfigJSON;

public class Fullscreen {

    /**
     * Kept as an int, as read from the JSON, and returned unchanged, so callers decide which
     * values mean on.
     */
    private int enabled;            // включен или выключен полный экран
    private String title;           // заголовок
    private String subtitle;        // описание (пояснения)
    private String[] features;      // массив пунктов список функций
    private String disclaimer;


    public Fullscreen(int enabled, String title, String subtitle, String[] features, String disclaimer) {
        this.enabled = enabled;
        this.title = title;
        this.subtitle = subtitle;
        this.features = features;
        this.disclaimer = disclaimer;
    }


    public int getEnabled() {
        return enabled;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Returns the array itself, so changes a caller makes to it show in this object.
     */
    public String[] getFeatures() {
        return features;
    }

    public String getDisclaimer() {
        return disclaimer;
    }
}
