package ru.garvovex.ap076.ServerBD.CardsJSON;

/**
 * One outcome of a quest: shown when the quest score lies in from..to, both ends included.
 */
public class Result {
    private int from;
    private int to;
    private Content[] contents;


    public boolean containsCount(int count) {
        return count >= from && count <= to;
    }

    public Content[] getContents() {
        return contents;
    }
}
