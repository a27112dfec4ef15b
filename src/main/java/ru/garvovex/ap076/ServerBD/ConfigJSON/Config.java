/*
 * Holds the app configuration parsed with Gson: last-update stamps, subscription data, server
 * URLs, archive link, support address and legal links. Each JSON key maps to the field of the same
 * name, so renaming a field stops that key from being read. fromJson and fromJsonString return a
 * new Config instead of filling the receiver.
 */
package ru.garvovex.ap076.ServerBD.ConfigJSON;

import com.google.gson.Gson;

import org.json.JSONObject;

import ru.garvovex.ap076.ServerBD.BaseJSON;

public class Config extends BaseJSON {

    private LastUpdate last_updated;    // дата последнего обновления
    private Subscription subscription;  // все данные подписки
    private Servers servers;            // ссылки на каталоги
    private String archive_url;         // ссылка на архив
    private String support_email;       // почта поддержки
    private Legal legal;                // ссылки на условия и политику


    public Config fromJson(JSONObject jsonData) {
        return new Gson().fromJson(jsonData.toString(), Config.class);
    }

    public Config fromJsonString(String jsonBuffer) {
        return new Gson().fromJson(jsonBuffer, Config.class);
    }


    public LastUpdate getLast_updated() {
        return last_updated;
    }
    public Subscription getSubscription() {
        return subscription;
    }
    public Servers getServers() {
        return servers;
    }
    public String getArchive_url() {
        return archive_url;
    }
    public String getSupport_email() {
        return support_email;
    }
    public Legal getLegal() {
        return legal;
    }

}
