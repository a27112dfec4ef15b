/*
 * Gson deserializer for CardsJSON.Content that binds the object with a new plain Gson rather than
 * the context; that Gson has none of the caller's registered adapters, so it maps fields by
 * reflection without calling back into this deserializer.
 */
package ru.garvovex.ap076.ServerBD;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import ru.garvovex.ap076.ServerBD.CardsJSON.Content;

public class ContentDeserializer implements JsonDeserializer<Content> {
    @Override
    public Content deserialize(JsonElement json, Type typeOfT,
                               JsonDeserializationContext context)
            throws JsonParseException {
        try {
            return new Gson().fromJson(json.getAsJsonObject(), Content.class);
        } catch (Exception e) {
            return new Gson().fromJson(json.getAsJsonObject(),Content.class);
        }
    }
}
