/*
 * Process-wide register mapping each quest card to the weight currently scored for it, kept in
 * static fields. getInstance creates both the instance and the map lazily. clear drops both, so
 * getInstance must run after a clear before any other method touches the map. getScore sums the
 * stored weights. updateQuest stores the chosen button's weight for a card and records in
 * resultHasBeenChanged whether the total moved. containsTest and updateQuest match cards by
 * reference with ==.
 */
package ru.garvovex.ap076.OtherClasses.Tests;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import ru.garvovex.ap076.ServerBD.CardsJSON.Card;

public class QuestCardSet {

    private static QuestCardSet instance = null;
    private static boolean resultHasBeenChanged;

    // <card, weight of card>
    private static HashMap<Card, Integer> questCards = null;

    public static QuestCardSet getInstance() {
        if(instance == null) {
            instance = new QuestCardSet();
        }

        if(questCards == null) {
            questCards = new HashMap<>();
        }

        return instance;
    }

    public static void clear() {
        instance = null;
        questCards = null;
    }

    public int getScore() {
        int score = 0;

        for(Map.Entry<Card, Integer> entry : questCards.entrySet()) {
            score += entry.getValue();
        }

        return score;
    }

    public void updateQuest(Card card, TestButton button) {
        int prevScore = getScore();
        // A null button stands for no answer: weight 0 and not correct.
        int newWeight = button != null ? button.getWeight() : 0;
        boolean isAnswer = button != null ? button.isAnswer() : false;

        if(!containsTest(card)) {
            Log.e("SNAKE", "Выбранный тест не содержится в QuestCardSet");
            // The answer flag is passed along, but addTest stores only the button's weight.
            addTest(card, isAnswer, button);
        } else {
            for(Map.Entry<Card, Integer> entry : questCards.entrySet()) {
                if(entry.getKey() == card) {
                    entry.setValue(newWeight);
                }
            }
        }

        // Example: stored weights 3 and 0 give a total of 3. Setting the second card to 2 gives 5,
        // so the flag becomes true. Setting the first card to 3 again leaves it false.
        resultHasBeenChanged = prevScore != getScore();
    }

    public void addTest(Card card) {
        if(!containsTest(card))
            questCards.put(card, 0);
    }

    public void addTest(Card card, boolean answer, TestButton button) {
        if(!containsTest(card)) {
            questCards.put(card, button != null ? button.getWeight() : 0);
        }
    }

    public boolean containsTest(Card card) {
        boolean contains = false;

        for(Map.Entry<Card, Integer> entry : questCards.entrySet()) {
            if(entry.getKey() == card) {
                contains = true;
                break;
            }
        }

        return contains;
    }
}
