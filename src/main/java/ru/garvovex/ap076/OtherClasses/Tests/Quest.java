/*
 * Holds one answer option of a test: its text, a correct flag (QuestCard treats only 1 as right),
 * a weight and an error count, filled by Gson by field name. fromJson first turns the JSON text
 * into ISO-8859-1 bytes and decodes them as UTF-8, which reverses text whose UTF-8 bytes were read
 * as Latin-1. If that charset is unsupported, it parses the unchanged string. fromJsonString
 * parses without that step.
 */
package ru.garvovex.ap076.OtherClasses.Tests;

import android.util.Log;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import ru.garvovex.ap076.ServerBD.BaseJSON;

public class Quest extends BaseJSON {

    private String text;
    private int correct = 0;
    private int weight = 0;
    private int count_error = 0;

    public Quest(){

    }

    public Quest(String text, int correct, int weight){
        this.text = text;
        this.correct = correct;
        this.weight = weight;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public Quest fromJson(JSONObject json) {

        try {
            String str = json.toString();
            // Characters above U+00FF cannot be encoded as ISO-8859-1 and become '?' here before
            // the UTF-8 decode.
            String utf8Json = new String(str.getBytes("ISO-8859-1"), "UTF-8");
            return new Gson().fromJson(utf8Json, Quest.class);
        } catch (UnsupportedEncodingException e) {
            Log.e("SNAKE", "fromJson error parse to utf-8");
            e.printStackTrace();
        }
        return new Gson().fromJson(json.toString(), Quest.class);
    }

    @Override
    public Quest fromJsonString(String json) {
        return new Gson().fromJson(json, Quest.class);
    }

    /**
     * No setter exists, so this is 0 unless Gson fills count_error from the JSON. It is returned
     * boxed as Integer.
     */
    public Integer getCount_error() {
        return count_error;
    }
}
