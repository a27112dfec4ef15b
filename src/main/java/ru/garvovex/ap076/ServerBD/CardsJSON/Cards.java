/*
 * Holds one chapter's card array and an optional background with separate iPhone and iPad image
 * links, parsed by Gson from the chapter JSON. The fromJson methods return a new Cards rather than
 * filling the receiver.
 */
package ru.garvovex.ap076.ServerBD.CardsJSON;

import com.google.gson.Gson;

import org.json.JSONObject;

import ru.garvovex.ap076.ServerBD.BaseJSON;

public class Cards extends BaseJSON {

    private Card[] cards;

    /**
     * Stays null when the JSON has no background, so callers of getBackground must check for null.
     */
    private Background background = null;


    public Cards() {
    }


    public Cards fromJson(JSONObject jsonData) {
        return new Gson().fromJson(jsonData.toString(), Cards.class);
    }

    public Cards fromJsonString(String jsonBuffer) {
        return new Gson().fromJson(jsonBuffer, Cards.class);
    }

    public Card[] getCards() {
        return cards;
    }


    public Background getBackground() {
        return background;
    }

    public class Background {
        private String iphone_image;    // ссылка на картинку для iPhone
        private String ipad_image;      // ссылка на картинку для iPad


        public String getIphoneImage() {
            return iphone_image;
        }
        public String getIpadImage() {
            return ipad_image;
        }
    }
}
