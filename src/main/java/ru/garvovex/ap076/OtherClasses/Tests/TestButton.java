/*
 * One answer option: a FrameLayout that inflates test_button and wraps an inner Button. The
 * building card sets its text, answer flag, weight and error count. A click goes to the owning
 * TestCard's select when one is set; the card decides on listener calls and resets, then calls
 * back this button's select. Without a card the button colours itself. select shows the right or
 * wrong background with the selected text colour and plays the success or error sound. refresh
 * restores the default look.
 */
package ru.garvovex.ap076.OtherClasses.Tests;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import ru.garvovex.ap076.OtherClasses.SoundManager;
import ru.garvovex.ap076.R;

public class TestButton extends FrameLayout {

    /**
     * Static, so it is shared by every TestButton: while it is true, clicks on all of them are
     * ignored at once.
     */
    private static boolean block = false;

    private View frame;
    private Button button;

    private TestCard test;

    private boolean answer = false;
    private int weight = 0;
    private int count_error;

    public TestButton(Context context) {
        super(context);

        // Only the AttributeSet constructors call fillAttrs, and its body is empty.
        init();
    }

    public TestButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        fillAttrs(attrs);
        init();
    }

    public TestButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        fillAttrs(attrs);
        init();
    }

    private void fillAttrs(AttributeSet attrs) {
    }

    private void init() {
        frame = inflate(getContext(), R.layout.test_button, this);

        button = (Button) frame.findViewById(R.id.button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("SNAKE", "onClick. test != null: " + (test != null));

                if(block) {
                    return;
                }

                if(test != null) {
                    test.select(TestButton.this);

                } else {
                    select();
                }
            }
        });

        // refresh needs button, so it must come after the inflate and findViewById above.
        refresh();
    }

    public void select() {
        // The colour depends only on answer, set by the card. A button built with no answer flag
        // always shows the false background.
        button.setBackground(getContext().getResources().getDrawable(answer ? R.drawable.test_button_true : R.drawable.test_button_false));
        button.setTextColor(getContext().getResources().getColor(R.color.test_button_text_selected));

        SoundManager soundManager = SoundManager.getInstance(getContext());
        if(answer) {
            soundManager.play(SoundManager.SoundType.test_success);
        } else {
            soundManager.play(SoundManager.SoundType.test_error);
        }
    }

    public void refresh() {
        button.setBackground(getContext().getResources().getDrawable(R.drawable.test_button_default));
        button.setTextColor(getContext().getResources().getColor(R.color.test_button_text_default));
    }

    public boolean isAnswer() {
        return answer;
    }

    public void setAnswer(boolean answer) {
        this.answer = answer;
    }

    public void setText(String text) {
        this.button.setText(text);
    }

    public TestCard getTestCard() {
        return test;
    }

    public void setTestCard(TestCard testCard) {
        this.test = testCard;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getCount_error() {
        return count_error;
    }

    public void setCount_error(int count_error) {
        // QuestCard reads this: a value of exactly 1 makes the listener's third argument true.
        this.count_error = count_error;
    }
}
