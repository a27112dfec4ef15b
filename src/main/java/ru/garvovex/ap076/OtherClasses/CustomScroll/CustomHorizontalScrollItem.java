/*
 * Base class for one page of a horizontal scroller. It holds a data item along with the
 * application context, layout inflater and display metrics taken from an Activity. Subclasses
 * build the view and supply the select and unselect hooks. generateRootView makes a LinearLayout
 * as wide as the screen minus deltaWidth and both side margins, and gives it matching left and
 * right margins. The page plus its margins therefore fills the screen less deltaWidth. Set margin
 * and deltaWidth before generateRootView, because the width is read only at that moment.
 */
package ru.garvovex.ap076.OtherClasses.CustomScroll;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class CustomHorizontalScrollItem<T> {

    protected View view = null;
    protected Context context;
    protected LayoutInflater layoutInflater;
    protected DisplayMetrics metrics;
    protected T data;

    protected CustomHorizontalScroll parent;

    protected int margin = 0;
    protected int deltaWidth = 0;

    public T getData() {

        return data;
    }

    public void setParent(CustomHorizontalScroll parent) {
        this.parent = parent;
    }

    public int getDeltaWidth() {
        return deltaWidth;
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setDeltaWidth(int deltaWidth) {
        this.deltaWidth = deltaWidth;
    }


    public CustomHorizontalScrollItem(T data, Activity context){
        this.data = data;
        // The stored context is the application context, but the inflater comes from the Activity
        // itself, so inflated views still get the Activity's theme.
        this.context = context.getApplicationContext();
        this.layoutInflater = context.getLayoutInflater();
        this.metrics = this.context.getResources().getDisplayMetrics();
    }

    public CustomHorizontalScrollItem(T data, Activity context, int margin) {
        this(data, context);
        this.margin = margin;
    }

    public ViewGroup getCurrentView() {
        // Returns null until a subclass assigns view, and throws ClassCastException if that view
        // is not a ViewGroup.
        return ((ViewGroup) view);
    }

    public abstract View getView();

    protected abstract void onSelect();

    protected abstract void beforeSelect();

    protected abstract void onUnSelect();

    protected abstract void beforeUnSelect();

    public abstract void refresh();

    protected <V extends View> V generateRootView() {
        LinearLayout root = new LinearLayout(context);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(getWidth(), LinearLayout.LayoutParams.MATCH_PARENT);

        layoutParams.setMargins(margin, 0, margin, 0);
        root.setLayoutParams(layoutParams);

        // Unchecked cast: the caller's V must be LinearLayout or a supertype of it, otherwise the
        // ClassCastException appears at the call site.
        return (V) root;
    }

    protected int getWidth() {
        // Example: a screen 1080 px wide with deltaWidth 40 and margin 20 gives 1080 - 40 - 40 =
        // 1000. The result goes negative if deltaWidth plus twice the margin exceeds the screen
        // width.
        return metrics.widthPixels - deltaWidth - margin * 2;
    }

    protected int getHeight() {
        return metrics.heightPixels;
    }
}
