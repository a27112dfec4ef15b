/*
 * A TestCard whose buttons come from data.getQuestOptions(), a map of keys to Quest objects. Each
 * Quest gives a button its text, weight, error count and correctness. init registers the card with
 * QuestCardSet, inflates the layout, builds one TestButton per map entry in the map's iteration
 * order, and finally calls refresh. setData must be called before init. card is set only by the
 * two-argument constructor, so the other constructors register whatever card holds. select
 * replaces the base behaviour so that choosing a button already in the list still notifies the
 * listener and re-highlights it.
 */
package ru.garvovex.ap076.OtherClasses.Tests;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Map;

import ru.garvovex.ap076.R;
import ru.garvovex.ap076.ServerBD.CardsJSON.Card;

public class QuestCard extends TestCard {

    private Card card;

    public QuestCard(Context context) {
        super(context);
    }

    public QuestCard(Context context, Card data) {
        super(context);
        this.card = data;
    }

    public QuestCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        fillAttrs(attrs);
    }

    public QuestCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        fillAttrs(attrs);
    }

    @Override
    public void init() {
        // Registration happens before the data checks, so the card counts in QuestCardSet with
        // weight 0 even if init returns early. addTest ignores a card already present, so calling
        // init again keeps its stored weight.
        QuestCardSet.getInstance().addTest(card);

        frame = inflate(getContext(), R.layout.test, this);
        buttonsContainer = (LinearLayout) frame.findViewById(R.id.buttons_container);

        if(data == null) {
            Log.e("SNAKE", "Отсутствует набор данных для теста");
            return;
        }

        int countQuest = data.getQuestOptions().size();

        if(countQuest == 0) {
            Log.e("SNAKE", "Количество вопросов: " + countQuest);
            return;
        }

        buttons = new TestButton[countQuest];

        int i = 0;
        for(Map.Entry<String, Quest> entry : data.getQuestOptions().entrySet()) {
            TestButton button = new TestButton(getContext());
            button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            String key = String.valueOf(entry.getKey());
            Quest value = new Quest();
            // Because of type erasure, a map value that is not really a Quest fails only at this
            // assignment, inside the try. The catch then rebuilds it from its toString() form.
            // count_error is not carried over that way and stays 0.
            try {
                value = entry.getValue();
            } catch (Exception e) {
                Log.e("SNAKE", "Не удалось распарсить value = " + entry.getValue().toString());

                value = parseQuestFromMapString(entry.getValue().toString().trim());
                Log.e("SNAKE", "value = " + value.getText());
            }

            button.setText(value.getText());
            button.setWeight(value.getWeight());
            button.setCount_error(value.getCount_error());
            // Only a correct value of exactly 1 marks the right answer. Any other number counts as
            // wrong.
            button.setAnswer(value.getCorrect() == 1);
            button.setTestCard(this);

            buttonsContainer.addView(button);
            buttons[i++] = button;
        }

        refresh();
    }


    /**
     * Expects exactly three '=' and two ','. An extra one throws ArrayIndexOutOfBoundsException.
     * Text stops at the first comma, and weight drops the last character. For example,
     * "{text=Hi, correct=1, weight=5}" gives "Hi", 1 and 5.
     */
    private Quest parseQuestFromMapString(String str) {
        // Reads text, correct and weight from a "key=value, key=value, key=value" string.

        String questText;
        int correct;
        int weight;

        int[] equalIndexs = new int[3];
        int k = 0;

        int[] commaIndexs = new int[2];
        int j = 0;

        for(int i = 0; i < str.toCharArray().length; i++) {
            if(str.toCharArray()[i] == '=') {
                equalIndexs[k++] = i;
            }

            if(str.toCharArray()[i] == ',') {
                commaIndexs[j++] = i;
            }
        }

        questText = str.substring(equalIndexs[0] + 1, commaIndexs[0]);
        correct = Integer.valueOf(str.substring(equalIndexs[1]+1, commaIndexs[1]));
        weight = Integer.valueOf(str.substring(equalIndexs[2]+1, str.length()-1));

        return new Quest(questText, correct, weight);
    }

    /**
     * Unlike TestCard.select, a repeated button is not rejected. It is simply not added twice. In
     * one-answer mode refresh resets every button before the listener runs and before
     * testButton.select highlights the chosen one, so only that one shows as picked. The third
     * listener argument is true when the button's error count is exactly 1.
     */
    @Override
    public void select(TestButton testButton) {
        if(!selectedButtons.contains(testButton)) {
            selectedButtons.add(testButton);
        }

        if(onlyOneAnswer)
            refresh();

        if(onSelectAnswerListener != null) {
            onSelectAnswerListener.onSelect(testButton, testButton.isAnswer(), testButton.getCount_error() == 1);
        } else {
            Log.i("SNAKE", "QuestCard onSelectAnswerListener == null");
        }

        testButton.select();
    }

    public TestButton[] getButtons() {
        return buttons;
    }

    public int getSelectedButtonsCount() {
        return selectedButtons.size();
    }
}
