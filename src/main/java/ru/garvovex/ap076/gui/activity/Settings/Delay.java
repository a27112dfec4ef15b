package ru.garvovex.ap076.gui.activity.Settings;

/**
 * One auto-scroll delay choice: its title for the spinner and its time value.
 */
public class Delay {

    private String title;
    private int time;

    public Delay(String title, int time) {
        this.title = title;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public int getTime() {
        return time;
    }
}
