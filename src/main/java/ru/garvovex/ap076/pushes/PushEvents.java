/*
 * Fixed list of seven push events, each pairing a data-map key with the Russian text shown as the
 * notification body. getEvents refills and returns one shared static list, so every caller gets
 * the same object with the same order.
 */
package ru.garvovex.ap076.pushes;

import java.util.ArrayList;

public class PushEvents {

    private static PushEvent betAccepted = new PushEvent("betAccepted", "Ваше пари принято");
    private static PushEvent counterOfferAccepted = new PushEvent("counterOfferAccepted", "Ваше контрпредложение принято");
    private static PushEvent counterOfferNew = new PushEvent("counterOfferNew", "Вам сделали контрпредложение");
    private static PushEvent counterOfferCancelled = new PushEvent("counterOfferCancelled", "Контрпредложение отменено");
    private static PushEvent betWin = new PushEvent("betWin", "Вы победили в пари");
    private static PushEvent betCompleted = new PushEvent("betCompleted", "Пари окончено");
    private static PushEvent betRotte = new PushEvent("betRotted", "Срок вашего пари истёк");

    private static ArrayList<PushEvent> events = new ArrayList<>();

    public static ArrayList<PushEvent> getEvents() {
        // Clearing first keeps the list at seven entries however often it is called.
        events.clear();
        events.add(betAccepted);
        events.add(counterOfferAccepted);
        events.add(counterOfferNew);
        events.add(counterOfferCancelled);
        events.add(betWin);
        events.add(betCompleted);
        events.add(betRotte);
        return events;
    }
}
