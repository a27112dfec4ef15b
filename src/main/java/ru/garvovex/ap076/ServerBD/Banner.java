/*
 * Immutable record of one banner: an int id, a small and a large URL string, an action string and
 * an int action key, all set once by the constructor and read back through getters, with no
 * setters.
 */
package ru.garvovex.ap076.ServerBD;

public class Banner {
    private int id;
    private String small_url;
    private String large_url;
    private String action;
    private int action_key;

    public Banner(int id, String small_url, String large_url, String action, int action_key) {
        this.id = id;
        this.small_url = small_url;
        this.large_url = large_url;
        this.action = action;
        this.action_key = action_key;
    }

    public int getId() {
        return id;
    }

    public String getSmall_url() {
        return small_url;
    }

    public String getLarge_url() {
        return large_url;
    }

    public String getAction() {
        return action;
    }

    public int getAction_key() {
        return action_key;
    }
}
