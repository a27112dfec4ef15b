/*
 * Holds one banner entry from the server's banner JSON: an id, two image URLs and a click action
 * with its key. The nested enum maps each action name to its string. isCourse, isChapter and
 * isSubscribe compare the stored action string against that enum, so an action outside those three
 * strings makes all three return false.
 */
package ru.garvovex.ap076.ServerBD.BannersJSON;

public class Banner {

    public enum Actions {
        course("course"), chapter("chapter"), subscribe("subscribe");
        private final String value;

        Actions(String value) {
            this.value = value;
        }

        private String getValue() {
            return value;
        }

        /**
         * This is an overload, not an override of Object.equals, and a null argument throws
         * NullPointerException in getValue.
         */
        public boolean equals(Actions action) {
            return this.value.equals(action.getValue());
        }

        /**
         * Compares by string, so a null action string gives false.
         */
        public boolean equals(String action) {
            return this.value.equals(action);
        }
    }


    private String id;
    private String small_url;
    private String large_url;
    private String action;
    private String action_key;


    public Banner(String id, String small_url, String large_url, String action, String action_key) {
        this.id = id;
        this.small_url = small_url;
        this.large_url = large_url;
        this.action = action;
        this.action_key = action_key;
    }

    public String getId() {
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

    public String getAction_key() {
        return action_key;
    }

    public boolean isCourse() {
        return Actions.course.equals(this.action);
    }

    public boolean isChapter() {
        return Actions.chapter.equals(this.action);
    }

    public boolean isSubscribe() {
        return Actions.subscribe.equals(this.action);
    }

}
