// Stand-in for the mutative floating action button: a clickable horizontal LinearLayout holding
// one TextView (text from android:text in the layout) that setFabTextVisibility shows or hides.
package com.aniket.mutativefloatingactionbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MutativeFab extends LinearLayout {

    private final TextView fabText;

    public MutativeFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);

        fabText = new TextView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        fabText.setText(a.getText(0));
        a.recycle();
        addView(fabText);
    }

    public void setFabTextVisibility(int visibility) {
        fabText.setVisibility(visibility);
    }
}
