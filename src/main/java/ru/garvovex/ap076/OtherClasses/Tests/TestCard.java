/*
 * A FrameLayout that shows one test. init inflates the test layout and builds one TestButton per
 * entry of data.getTestOptions(), placing option "1" first, "2" second and so on. It marks as
 * correct the button whose key equals data.getAnswer(). setData must precede init. With no data or
 * no options, init only inflates and leaves buttons null. Button clicks arrive in select, which
 * reports to the listener, records the button and, in one-answer mode, resets all buttons before
 * highlighting the chosen one. QuestCard overrides init and select.
 */
package ru.garvovex.ap076.OtherClasses.Tests;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Map;

import ru.garvovex.ap076.R;
import ru.garvovex.ap076.ServerBD.CardsJSON.Content;

public class TestCard extends FrameLayout {

    public interface OnSelectAnswerListener {
        /**
         * addCount_error is always false when called from this class. QuestCard passes whether the
         * button's error count is 1.
         */
        void onSelect(TestButton button, boolean isAnswer, boolean addCount_error);
    }

    protected View frame;

    protected OnSelectAnswerListener onSelectAnswerListener;

    protected LinearLayout buttonsContainer;

    protected Content data;

    protected boolean onlyOneAnswer = true;

    protected TestButton[] buttons;

    /**
     * Buttons chosen since the last refresh. refresh empties it.
     */
    protected ArrayList<TestButton> selectedButtons = new ArrayList<>();

    public TestCard(Context context) {
        super(context);
    }

    public TestCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        fillAttrs(attrs);
    }

    public TestCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        fillAttrs(attrs);
    }

    protected void fillAttrs(AttributeSet attrs) {
    }

    public void init() {
        frame = inflate(getContext(), R.layout.test, this);
        buttonsContainer = (LinearLayout) frame.findViewById(R.id.buttons_container);

        if(data == null) {
            Log.e("SNAKE", "Отсутствует набор данных для теста");
            return;
        }

        int countQuest = data.getTestOptions().size();

        if(countQuest == 0) {
            Log.e("SNAKE", "Количество вопросов: " + countQuest);
            return;
        }

        buttons = new TestButton[countQuest];

        // Keys must run "1" to countQuest. Example: options {"1":"A","2":"B"} with answer "2" give
        // button A as wrong and B as right. A button with no matching key keeps empty text, no
        // card and a false answer, so clicking it only colours itself.
        for(int i = 0; i < countQuest; i++) {
            TestButton button = new TestButton(getContext());
            button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Scans every entry for each button, so building the card costs countQuest squared
            // comparisons.
            for(Map.Entry<String, String> entry : data.getTestOptions().entrySet()) {
                String key = String.valueOf(entry.getKey());
                String value = String.valueOf(entry.getValue());

                if(key.equals(String.valueOf(i + 1))) {
                    button.setText(value);
                    button.setAnswer(key.equals(data.getAnswer()));
                    button.setTestCard(this);
                }
            }

            buttonsContainer.addView(button);
            buttons[i] = button;
        }

        refresh();
    }

    public void select(TestButton testButton) {
        // In one-answer mode refresh empties the list right after each add, so repeats are
        // rejected here only when onlyOneAnswer is false.
        if(selectedButtons.contains(testButton)) {
            Log.e("SNAKE", "Этот ответ уже был выбран");
            return;
        }

        if(onSelectAnswerListener != null) {
            onSelectAnswerListener.onSelect(testButton, testButton.isAnswer(), false);
        } else {
            Log.i("SNAKE", "TestCard onSelectAnswerListener == null");
        }

        selectedButtons.add(testButton);

        if(onlyOneAnswer)
            refresh();

        testButton.select();
    }

    /**
     * buttons is null if init returned early or never ran, and the loop then throws
     * NullPointerException.
     */
    public void refresh() {
        for(TestButton btn : buttons) {
            btn.refresh();
        }

        selectedButtons.clear();
    }

    public Content getData() {
        return data;
    }

    public void setData(Content data) {
        this.data = data;
    }

    public void setOnSelectAnswerListener(OnSelectAnswerListener onSelectAnswerListener) {
        this.onSelectAnswerListener = onSelectAnswerListener;
    }

    public boolean isOnlyOneAnswer() {
        return onlyOneAnswer;
    }

    public void setOnlyOneAnswer(boolean onlyOneAnswer) {
        this.onlyOneAnswer = onlyOneAnswer;
    }
}
