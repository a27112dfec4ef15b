/*
 * Wraps the banner array that Gson parses from JSON. fromJson and fromJsonString each build and
 * return a new Banners rather than filling the receiver, so callers must keep the returned object.
 */
package ru.garvovex.ap076.ServerBD.BannersJSON;

import com.google.gson.Gson;

import org.json.JSONObject;

import ru.garvovex.ap076.ServerBD.BaseJSON;

public class Banners extends BaseJSON {

    private Banner[] banners;

    public Banners() {
    }

    /**
     * On an instance made with the constructor and never parsed, the array is null and this
     * throws.
     */
    public Banner get(int index) {
        return banners[index];
    }

    public int length() {
        return banners.length;
    }


    public Banners fromJson(JSONObject jsonData) {
        return new Gson().fromJson(jsonData.toString(), Banners.class);
    }

    public Banners fromJsonString(String jsonBuffer) {
        return new Gson().fromJson(jsonBuffer, Banners.class);
    }

    public Banner[] getBanners() {
        return banners;
    }
}
