/*
 * Builds a notification title and body from a push data map. The constructor tries every event
 * from PushEvents in order. If the map holds that event's key with JSON object text containing id,
 * the title becomes Ставка № plus that id and the body becomes the event's text, and a later match
 * overwrites an earlier one. isValid turns true only when both were found; the no-argument
 * constructor and the setters never set it.
 */
package ru.garvovex.ap076.pushes;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushData {
    private boolean isValid;

    // ---------------------------------------------------------------------------------------------------
    // Заголовок уведомления
    private String title = null;
    // Тело уведомления
    private String body = null;
    // Звук уведомления
    private String sound;
    // Счетчик значка
    private String badge;
    // Уникальное событие
    private String method;
    private String notificationString;

    ArrayList<Object> data;

    public PushData() {
        isValid = false;
    }

    public PushData(Map<String, String> data) {
        isValid = false;

        JSONObject jsonObject = new JSONObject(data);

        // Example: a map entry betWin with value {"id":"7"} gives title Ставка №7 and body Вы
        // победили в пари. A key that is missing, or whose value holds no valid object or no id,
        // throws JSONException and is skipped.
        for (PushEvent event : PushEvents.getEvents()) {
            try {
                JSONObject offer = new JSONObject(jsonObject.getString(event.getKey()));
                title = "Ставка №" + offer.getString("id");
                body = event.getValue();
            } catch (JSONException e) {
                continue;
            }
        }

        if (title == null || body == null) return;

        isValid = true;
    }


    // ===================================================================================================
    // Getters
    // ===================================================================================================

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }


    // ===================================================================================================
    // Setters
    // ===================================================================================================

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setData(ArrayList<Object> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return notificationString;
    }

    public boolean isValid() {
        return isValid;
    }
}
