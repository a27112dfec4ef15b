package ru.garvovex.ap076.ServerBD.ConfigJSON;

/**
 * Any part absent from JSON stays null; durations is returned as the array itself.
 */
public class Subscription {
    private Fullscreen fullscreen;              // данные полного экрана подписки
    private Popup popup;                        // данные экрана с покупкой в нижней части экрана
    private Duration[] durations;               // массив тарифных планов


    public Subscription(Fullscreen fullscreen, Popup popup, Duration[] durations) {
        this.fullscreen = fullscreen;
        this.popup = popup;
        this.durations = durations;
    }


    public Fullscreen getFullscreen() {
        return fullscreen;
    }
    public Popup getPopup() {
        return popup;
    }
    public Duration[] getDurations() {
        return durations;
    }
}
