/*
 * Draws a three-quarter ring sized from a 48 dp default. show makes the view visible and starts
 * the rotate_center animation; hide stops it and takes the view out of layout with GONE.
 */
package ru.garvovex.ap076.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import ru.garvovex.ap076.R;

/**
 * The loading spinner: an open ring that turns with anim rotate_center while shown.
 */
public class CustomLoader extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int defaultSize;

    public CustomLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 dp in pixels, for example 96 px at density 2; it sets the wanted size, the stroke
        // width and the ring's largest size.
        defaultSize = (int) Utils.convertDpToPixel(48, context);
        paint.setStyle(Paint.Style.STROKE);
        // One tenth of the default size, for example 9.6 px at 96 px.
        paint.setStrokeWidth(defaultSize / 10f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(context.getResources().getColor(R.color.colorAccent));
    }

    public void show() {
        setVisibility(VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_center));
    }

    public void hide() {
        clearAnimation();
        setVisibility(GONE);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps defaultSize for wrap_content, up to the parent's limit, and takes the
        // given size when it is exact.
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring never grows past defaultSize, even in a larger view. Subtracting the whole
        // stroke width, half of which lies outside the path, leaves a margin: at 96 px the radius
        // is 48 - 9.6 = 38.4 px.
        float radius = Math.min(Math.min(getWidth(), getHeight()), defaultSize) / 2f - paint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Sweeping 0 to 270 degrees leaves a quarter gap in the ring.
        canvas.drawArc(oval, 0, 270, false, paint);
    }
}
