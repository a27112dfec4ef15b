/*
 * Paints a single-color rectangle behind each line of text, padded on both sides and vertically.
 * One Rect is reused for every line, and the paint's color is restored after drawing so the text
 * keeps its own color.
 */
package ru.garvovex.ap076.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.LineBackgroundSpan;

public class PaddingBackgroundColorSpan implements LineBackgroundSpan {


    private int mBackgroundColor;
    private int mPadding;
    private Rect mBgRect;

    public PaddingBackgroundColorSpan(int backgroundColor, int padding) {
        mBackgroundColor = backgroundColor;
        mPadding = padding;
        mBgRect = new Rect();
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint,
                               int left, int right, int top, int baseline, int bottom,
                               CharSequence text, int start, int end, int lnum) {

        // The width comes from measuring this line's text, not from right, so the background fits
        // the text rather than the whole layout width.
        int width = Math.round(paint.measureText(text, start, end));
        int paintColor = paint.getColor();

        mBgRect.set(left - mPadding, top - (lnum != 0 ? -mPadding / 2 : mPadding / 2), left + width + mPadding, bottom + mPadding / 2);

        paint.setColor(mBackgroundColor);
        canvas.drawRect(mBgRect, paint);

        paint.setColor(paintColor);
    }
}
