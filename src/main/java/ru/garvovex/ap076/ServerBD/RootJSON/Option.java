/*
 * Holds one option entry that Gson fills by reflection from JSON, with id, icon, title and root
 * strings and getters only, so the fields are set solely through deserialization.
 */
package ru.garvovex.ap076.ServerBD.RootJSON;

public class Option {
    private String id;
    private String icon;
    private String title;
    private String root;


    public Option() {
    }

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getRoot() {
        return root;
    }

    @Override
    public String toString() {
        return "Option{" + "id='" + id + '\'' + ", icon='" + icon + '\'' + ", title='" + title + '\'' + ", root='" + root + '\'' + '}';
    }
}
