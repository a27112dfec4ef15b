package ru.garvovex.ap076.ServerBD;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Base of the server JSON models. Each subclass parses into a new instance of itself (the
 * overrides narrow the return type); toJsonString writes the instance back through Gson.
 */
public abstract class BaseJSON {

    public abstract BaseJSON fromJson(JSONObject jsonObject);

    public abstract BaseJSON fromJsonString(String json);

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
