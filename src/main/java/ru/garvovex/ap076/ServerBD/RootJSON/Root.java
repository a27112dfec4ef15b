/*
 * Parses a JSON payload with Gson into force and localize flags plus an array of Option entries,
 * then looks up entries in that array by title or id. The fromJson methods return a new Root and
 * leave the instance they are called on unchanged. Each lookup is a linear scan that returns the
 * first match, and a miss gives null or -1. Every lookup and count method expects options to have
 * been filled by parsing.
 */
package ru.garvovex.ap076.ServerBD.RootJSON;

import com.google.gson.Gson;

import java.util.Arrays;

import org.json.JSONObject;

import ru.garvovex.ap076.ServerBD.BaseJSON;

public class Root extends BaseJSON {
    private int force; //: 1 или 0
    private int localize; //: 1 или 0
    private Option[] options;

    @Override
    public Root fromJson(JSONObject jsonObject) {
        // Converts the object back to JSON text so Gson can map it onto a fresh Root.
        return new Gson().fromJson(jsonObject.toString(), Root.class);
    }


    @Override
    public Root fromJsonString(String json) {
        return new Gson().fromJson(json, Root.class);
    }

    public Root() {
    }

    public int getForce() {
        return force;
    }

    public int getLocalize() {
        return localize;
    }

    public Option[] getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return "Root{" +
                "force=" + force +
                ", localize=" + localize +
                ", options=" + Arrays.toString(options) +
                '}';
    }

    /**
     * Only the value 1 counts as true, so 0 or any other number gives false; isLocalize follows
     * the same rule.
     */
    public boolean isForce(){
        return force == 1;
    }


    public boolean isLocalize(){
        return localize == 1;
    }

    public int getLanguagesCount(){
        return options.length;
    }

    /**
     * Titles come back in array order, so index i here matches the position getLanguagePosition
     * returns for that option's id.
     */
    public String[] getLanguages(){
        String[] resultAll = new String[options.length];
        for(int i = 0; i < options.length; i++){
            resultAll[i] = options[i].getTitle();
        }
        return resultAll;
    }

    /**
     * Calls equals on each option's title, so every option needs a non-null title; when two
     * options share a title, the first one's id is returned.
     */
    public String getLanguageId(String title){
        for(int i = 0; i < options.length; i++){
            if(options[i].getTitle().equals(title)){
                return options[i].getId();
            }
        }
        return null;
    }

    /**
     * A return of -1 means no option has that id, so callers must check it before using it as an
     * index.
     */
    public int getLanguagePosition(String id){
        for(int i = 0; i < options.length; i++){
            if(options[i].getId().equals(id)){
                return i;
            }
        }
        return -1;
    }
    public String getLanguage(String id){
        for(int i = 0; i < options.length; i++){
            if(options[i].getId().equals(id)){
                return options[i].getTitle();
            }
        }
        return null;
    }

    public Option getOption(String id){
        for(int i = 0; i < options.length; i++){
            if(options[i].getId().equals(id)){
                return options[i];
            }
        }
        return null;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public void setLocalize(int localize) {
        this.localize = localize;
    }
}
