/*
 * Draws a translucent black track across the whole view and an accent-coloured fill from the left
 * edge. setSize and progress store clamped values and invalidate, and onDraw turns them into the
 * fill width.
 */
package ru.garvovex.ap076.OtherClasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ru.garvovex.ap076.R;

/**
 * A bar filled up to step n of size: progress(3) with setSize(10) fills 30% of the width.
 */
public class ProgressLine extends View {

    private int size = 1;
    private int step = 0;
    private Paint trackPaint = new Paint();
    private Paint fillPaint = new Paint();

    public ProgressLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x33000000);
        fillPaint.setColor(context.getResources().getColor(R.color.colorAccent));
    }

    public void setSize(int size) {
        // Zero or negative sizes become 1, so onDraw never divides by zero.
        this.size = size > 0 ? size : 1;
        invalidate();
    }

    public void progress(int step) {
        // The step is clamped to 0..size, so progress(12) with size 10 draws a full bar.
        this.step = Math.max(0, Math.min(step, size));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        // width * step is computed as an int and then divided as a float: 300 px wide, step 3,
        // size 10 gives a 90 px fill.
        canvas.drawRect(0, 0, getWidth() * step / (float) size, getHeight(), fillPaint);
    }
}
