/*
 * A horizontally swiping carousel built on a FrameLayout keeps only five item views in an inner
 * LinearLayout, with the selected item in the middle slot. After each animated move it recycles
 * one view from the far end, so the strip can keep scrolling. Touch events from the frame and its
 * children, calls from outside and a timer task all change selectedItem and then call
 * scrollToItem, which animates scrollX to a neighbouring slot. When that animation ends,
 * refreshItems shifts and recentres the strip before the item hooks and listeners run. setItems
 * and the size setters must be called before init, and setActivity must be called before
 * auto-scroll fires.
 */
package ru.garvovex.ap076.OtherClasses.CustomScroll;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import ru.garvovex.ap076.OtherClasses.SoundManager;
import ru.garvovex.ap076.R;
import ru.garvovex.ap076.ServerBD.CardsJSON.Card;
import ru.garvovex.ap076.gui.BaseActivity;

public class CustomHorizontalScroll<T extends CustomHorizontalScrollItem>
        extends FrameLayout {
    /**
     * Raw screen coordinates where the current gesture went down; later positions are measured
     * against them to pick the scroll axis and to decide whether the item changes.
     */
    private float startTouchX = -1, startTouchY = -1;
    /**
     * Raw X of the last handled move, so each ACTION_MOVE scrolls only by the distance since the
     * previous one.
     */
    private float lastTouchX = -1;
    /**
     * Index selected before the latest change; the animation listener compares it with
     * selectedItem to decide whether the select and unselect hooks run.
     */
    private int previousItem = 0;
    private int selectedItem = 0;
    /**
     * Index that init places in the centre slot and selects first.
     */
    private int startElement = 0;
    private T[] items;
    /**
     * When false, moves past the first or last item are refused or snapped back; when true,
     * indices wrap around.
     */
    private boolean endless = false;
    private int itemWidth;
    private int itemDeltaWidth = 0;
    private int itemMargin = 0;
    /**
     * Finger travel, in pixels, that a released swipe must exceed to change the item; shorter
     * releases animate back to the centre.
     */
    private int pixelsForScroll = 50;
    /**
     * Travel below which a move is ignored until the axis is chosen, and below which a release
     * does nothing.
     */
    private int minScrollDelta = 30;
    private long scrollAnimationTime = 250;
    /**
     * Axis locked on the first qualifying move of a gesture and reset to none on release; a
     * vertical gesture never scrolls the strip.
     */
    private ScrollMode scrollMode = ScrollMode.none;
    private OnItemChangedListener<T> onItemChangedListener;
    private OnLeftRightClickListener onLeftRightClickListener;
    private Timer timer;
    private CustomHorizontalScroll<T>.AutoScrollTask autoScrollTask;
    private ScrollDirection autoScrollDirection = ScrollDirection.right;
    private long autoScrollTime = 5000;
    private boolean autoScroll = false;
    /**
     * scrollX at touch down; outward drags at the ends of a non-endless list snap back to it.
     */
    private int startScroll;
    private AnimatorSet animators;
    private View frame;
    private LinearLayout scroll;
    private Activity activity;
    private int currentDirection;
    /**
     * True from the start of an animation until it ends or is cancelled; touch handling,
     * scrollLeft and scrollRight ignore input while it is set.
     */
    private boolean animationInProcess = false;
    private boolean hasTouch = false;
    private View leftScroll;
    private View rightScroll;
    /**
     * True after any move event until the finger is lifted; arrow clicks are ignored while it is
     * set.
     */
    private boolean moving = false;

    /**
     * Shared by the frame and all its descendants: every event drives scroll, but only the frame
     * itself consumes it, so a child that returns false still gets its own click handling.
     */
    private View.OnTouchListener onTouchListener = (view, event) -> {
        scroll(event);
        return view == frame;
    };
    private MediaPlayer mediaPlayer;
    private ImageView sound;
    private ImageView soundLoading;

    public CustomHorizontalScroll(Context context) {
        super(context);
    }

    public CustomHorizontalScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillAttrs(attrs);
    }

    public CustomHorizontalScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillAttrs(attrs);
    }

    /**
     * Builds the view tree and the strip from items; items must already be set, and so must the
     * margin and delta width, because they are pushed to each item here.
     */
    public void init() {
        frame = inflate(getContext(), R.layout.custom_horizontal_scroll, this);
        sound = findViewById(R.id.sound);
        soundLoading = findViewById(R.id.sound_load);
        leftScroll = frame.findViewById(R.id.left_scroll);
        leftScroll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("SNAKE", "leftScroll onClick, moving = " + moving);
                if (moving)
                    return;
                if (onLeftRightClickListener != null)
                    onLeftRightClickListener.onLeftClick();
            }
        });
        rightScroll = frame.findViewById(R.id.right_scroll);
        rightScroll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moving)
                    return;
                if (onLeftRightClickListener != null)
                    onLeftRightClickListener.onRightClick();
            }
        });
        for (T item : items) {
            item.setMargin(itemMargin);
            item.setDeltaWidth(itemDeltaWidth);
        }
        scroll = frame.findViewById(R.id.scroll);
        scroll.removeAllViews();

        // fill the strip with the selected item and two neighbours on each side
        for (int i = startElement - 2; i < startElement + 3; i++) {
            int itemIndex = i;
            if (i > items.length - 1)
                itemIndex = items.length - i;
            // Negative slots wrap to the end of the array, e.g. with 5 items and startElement 0,
            // slots -2 and -1 become items 3 and 4; a single item fills every slot.
            if (itemIndex < 0)
                itemIndex = items.length == 1 ? 0 : items.length + itemIndex;
            items[itemIndex].setParent(this);
            scroll.addView(items[itemIndex].getView(), scroll.getChildCount());

            if(items[itemIndex] instanceof BannerItemView){
                ((BannerItemView)items[itemIndex]).loadImage();
            }
        }
        // Each slot is the screen width less the delta, e.g. a screen 1080 wide with delta 100
        // gives 980.
        itemWidth = getScreenWidth() - itemDeltaWidth;
        frame.setOnTouchListener(onTouchListener);
        selectedItem = startElement;
        // Scrolls to child 2, the centre slot; with the numbers above this is 1960 - 50 = 1910.
        scroll.setScrollX(itemWidth * 2 - itemDeltaWidth / 2);
        // The first item is selected without a move, so its select hook (a card's sound button
        // and autoplay) runs here.
        items[selectedItem].onSelect();

        // Runs after every layout pass, so touch listeners are reattached to views that
        // refreshItems or the items themselves add later; it also copies the sound view height
        // into CardItemView and sets the sound button for the selected card.
        frame.getViewTreeObserver().addOnGlobalLayoutListener(()->{
            setListenerForAllChildren(frame, onTouchListener);

            try{
                CardItemView.soundHeight = frame.findViewById(R.id.sound).getHeight();
                boolean hasSound = ((Card)items[selectedItem].data).hasSound();
                ((CardItemView)items[selectedItem]).soundButton(hasSound);
                showSoundButton(hasSound);
            }
            catch (Exception e){
                // Items whose data is not a Card, or that are not a CardItemView, throw on the
                // cast and land here, which hides the button.
                showSoundButton(false);
            }
        });
        if (autoScroll)
            startAutoScroll();
    }

    /**
     * Hiding the button also hides its loading indicator; showing it leaves the indicator as it
     * is.
     */
    private void showSoundButton(boolean show){
        findViewById(R.id.sound).setVisibility(show ? View.VISIBLE:View.GONE);
        if(!show)findViewById(R.id.sound_load).setVisibility(View.GONE);
    }

    /**
     * Collects v and all its descendants in depth-first pre-order, logging each one.
     */
    private ArrayList<View> getAllChildren(View v) {
        ArrayList<View> viewArrayList = new ArrayList<>();

        viewArrayList.add(v);
        Log.i("SNAKE", v.toString()+" add to touchebles");
        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                viewArrayList.addAll(getAllChildren(viewGroup.getChildAt(i)));
            }
        }
        return viewArrayList;
    }

    /**
     * Attaches the same listener to v and, recursively, to every descendant, replacing any touch
     * listener they had.
     */
    private void setListenerForAllChildren(View v, OnTouchListener listener) {
        v.setOnTouchListener(listener);
        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                setListenerForAllChildren(child, listener);
            }
        }
    }

    /**
     * DOWN records the start, MOVE drags the strip by the finger's increments, and UP or CANCEL
     * chooses between moving one item and snapping back. The beforeChanged veto is checked on
     * every event, so a listener that returns false makes even a release be ignored.
     */
    public void scroll(MotionEvent event) {
        if (onItemChangedListener != null)
            if (!onItemChangedListener.beforeChanged(items[selectedItem], selectedItem))
                return;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (animationInProcess)
                    return;
                {
                    moving = true;
                    float deltaX = lastTouchX - event.getRawX();
                    // Until the axis is chosen, jitter under minScrollDelta is ignored; lastTouchX
                    // stays at the down position, so the first real move scrolls by the full
                    // distance.
                    if (Math.abs(deltaX) < minScrollDelta && scrollMode.equals(ScrollMode.none))
                        return;
                    if (scrollMode.equals(ScrollMode.none)) {
                        // The axis comes from the total displacement since touch down, not from
                        // the last increment.
                        ScrollDirection scrollDirection = getScrollDirection(startTouchX, startTouchY, event.getRawX(), event.getRawY());
                        if (scrollDirection.equals(ScrollDirection.up) || scrollDirection.equals(ScrollDirection.down))
                            scrollMode = ScrollMode.vertical;
                        else
                            scrollMode = ScrollMode.horizontal;
                    }
                    if (!scrollMode.equals(ScrollMode.vertical)) {
                        if (!endless) {
                            // At the ends of a non-endless list, dragging outward keeps the strip
                            // pinned at its start position.
                            if (selectedItem == 0 && event.getRawX() > startTouchX) {
                                scroll.scrollTo(startScroll, 0);
                                return;
                            }
                            if (selectedItem == items.length - 1 && event.getRawX() < startTouchX) {
                                scroll.scrollTo(startScroll, 0);
                                return;
                            }
                        }
                        // deltaX is the previous X minus the current X, so a finger moving left
                        // gives a positive value and raises scrollX.
                        scroll.scrollBy((int) deltaX, 0);
                        lastTouchX = event.getRawX();
                    }
            }
            break;
            // A gesture that a parent takes over ends like a lifted finger.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                hasTouch = false;
                moving = false;
                if (autoScroll)
                    startAutoScroll();
                if (animationInProcess)
                    return;
                if (scrollMode.equals(ScrollMode.vertical)) {
                    scrollMode = ScrollMode.none;
                    return;
                }
                scrollMode = ScrollMode.none;
                // Total travel decides the outcome; with the defaults, under 30 px nothing
                // happens, 30 to 50 px animates back to the centre, and over 50 px moves one item.
                // Negative travel (finger moved left) selects the next item.
                float deltaX = event.getRawX() - startTouchX;
                if (Math.abs(deltaX) < minScrollDelta)
                    return;
                if (Math.abs(deltaX) > pixelsForScroll) {
                    if (!endless) {
                        if (autoScroll)
                            startAutoScroll();//refresh
                        // At the ends of a non-endless list, outward swipes animate back instead
                        // of changing the item.
                        if (selectedItem == 0 && deltaX > 0) {
                            scrollToItem(Direction.center);
                            return;
                        } else if (selectedItem == items.length - 1 && deltaX < 0) {
                            scrollToItem(Direction.center);
                            return;
                        }
                    }
                    previousItem = selectedItem;
                    if (deltaX < 0)
                        selectedItem++;
                    else
                        selectedItem--;
                    // Wraps the index in endless mode, e.g. with 5 items -1 becomes 4 and 5
                    // becomes 0.
                    if (selectedItem < 0)
                        selectedItem = items.length - 1;
                    if (selectedItem > items.length - 1)
                        selectedItem -= items.length;
                    // Animating to slot 3 (right) or slot 1 (left) brings the new item into view
                    // before refreshItems recentres the strip.
                    scrollToItem(deltaX < 0 ? Direction.right : Direction.left);
                } else
                    scrollToItem(Direction.center);
            }
            if (autoScroll)
                startAutoScroll();//refresh
            break;
            case MotionEvent.ACTION_DOWN:
                hasTouch = true;
                // A touch during an animation keeps the previous gesture's start values.
                if (animationInProcess)
                    return;
                startScroll = scroll.getScrollX();
                // Auto-scroll pauses while a finger is down and restarts on release.
                stopAutoScroll();
                lastTouchX = event.getRawX();
                startTouchX = event.getRawX();
                startTouchY = event.getRawY();
                break;
        }
    }

    /**
     * Selects the previous item with the same veto, animation guard and edge rule as a swipe; in
     * endless mode index 0 wraps to the last item.
     */
    public void scrollLeft() {
        if (onItemChangedListener != null)
            if (!onItemChangedListener.beforeChanged(items[selectedItem], selectedItem))
                return;
        if (animationInProcess)
            return;
        int item = selectedItem - 1;
        if (!endless && item < 0)
            return;
        if (item < 0)
            item = items.length - 1;
        if (item > items.length - 1)
            item -= items.length;
        previousItem = selectedItem;
        selectedItem = item;

        scrollToItem(Direction.left);
    }

    /**
     * Selects the next item the same way as scrollLeft; in endless mode the last item wraps to 0.
     */
    public void scrollRight() {
        if (onItemChangedListener != null)
            if (!onItemChangedListener.beforeChanged(items[selectedItem], selectedItem))
                return;
        if (animationInProcess)
            return;
        int item = selectedItem + 1;
        if (!endless && item > items.length - 1)
            return;
        if (item < 0)
            item = items.length - 1;
        if (item > items.length - 1)
            item -= items.length;
        previousItem = selectedItem;
        selectedItem = item;

        scrollToItem(Direction.right);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setItems(T[] items) {
        this.items = items;
    }

    public T[] getItems() {
        return items;
    }

    public void setItemMargin(int itemMargin) {
        this.itemMargin = itemMargin;
    }

    public void setItemDeltaWidth(int itemDeltaWidth) {
        this.itemDeltaWidth = itemDeltaWidth;
    }

    public void setPixelsForScroll(int pixelsForScroll) {
        this.pixelsForScroll = pixelsForScroll;
    }

    public void setScrollAnimationTime(long scrollAnimationTime) {
        this.scrollAnimationTime = scrollAnimationTime;
    }

    /**
     * Classifies a displacement by its larger component, with ties going horizontal; screen Y
     * grows downward, so a negative deltaY means up. Example: (0,0) to (40,-40) is right, and to
     * (10,-40) is up.
     */
    private ScrollDirection getScrollDirection(float x1, float y1, float x2, float y2) {
        float deltaX = x2 - x1;
        float deltaY = y2 - y1;
        if (Math.abs(deltaX) >= Math.abs(deltaY)) {
            return deltaX > 0 ? ScrollDirection.right : ScrollDirection.left;
        } else {
            return deltaY < 0 ? ScrollDirection.up : ScrollDirection.down;
        }
    }

    public boolean isEndless() {
        return endless;
    }

    public void setEndless(boolean endless) {
        this.endless = endless;
    }

    private void scrollToItem(int direction) {
        scrollToItem(direction, scrollAnimationTime);
    }

    private void scrollToItem(int direction, long animationTime) {
        // Direction values double as slot indexes: left 1, center 2 and right 3 multiply
        // itemWidth, e.g. right with width 980 and delta 100 targets 2940 - 50 = 2890.
        int xPosition = itemWidth * direction - itemDeltaWidth / 2;
        ScrollTo(xPosition, animationTime, null, direction);
    }

    /**
     * Animates scroll's scrollX to xPosition; a passed listener replaces the default one, and the
     * only caller passes null.
     */
    private void ScrollTo(int xPosition, long animationTime, Animator.AnimatorListener listener, int direction) {
        ObjectAnimator anim = ObjectAnimator.ofInt(scroll, "scrollX", xPosition);
        // A new set is created on each call, and a set still running is not cancelled.
        animators = new AnimatorSet();
        animators.setDuration(animationTime);
        animators.play(anim);
        if (listener == null)
            listener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    animationInProcess = true;
                    currentDirection = direction;
                    // The hooks run only when the index actually changed and the move targets a
                    // side slot, so a snap-back to the centre skips them.
                    if(previousItem != selectedItem)
                        if(currentDirection != Direction.center && currentDirection != Direction.none){
                            items[previousItem].beforeUnSelect();
                            items[selectedItem].beforeSelect();
                        }
                        boolean hasSound = false;
                        // The sound button follows the new item's card data; if the data is not a
                        // Card the cast throws and the button's visibility stays as it was.
                        try{
                            hasSound = ((Card) items[selectedItem].data).hasSound();
                            showSoundButton(hasSound);
                        }
                        catch(Exception e)
                        {

                        }

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The strip is recentred before the listeners run, so afterChanged and the
                    // hooks see the new item in the middle slot.
                    refreshItems(direction);
                    animationInProcess = false;
                    currentDirection = Direction.none;
                    if (onItemChangedListener != null)
                        onItemChangedListener.afterChanged(items[selectedItem], selectedItem);
                    if (previousItem != selectedItem) {
                        items[previousItem].refresh();
                        items[previousItem].onUnSelect();
                        items[selectedItem].onSelect();


                        // Reaching the last item of a card list plays the completion sound;
                        // setting previousItem equal to selectedItem keeps a following snap-back
                        // from passing the check above again.
                        if(selectedItem == items.length-1
                           && items[selectedItem] instanceof CardItemView)
                        {
                            SoundManager.getInstance(getContext()).play(SoundManager.SoundType.complete_chapter);
                            previousItem = selectedItem;
                        }



                    }
                    if (autoScroll)
                        startAutoScroll();//refresh
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // A cancelled animation leaves the strip off-centre and skips refreshItems and
                    // the select hooks.
                    animationInProcess = false;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            };
        animators.addListener(listener);
        animators.start();
        // Restarting the timer here delays the next auto step by a full period, counted from the
        // start of this move.
        if (autoScroll)
            startAutoScroll();//refresh
    }

    /**
     * Recycles one child after a move: for right it drops the leftmost child and appends the item
     * two past the new selection, and for left it drops the rightmost child and prepends the item
     * two before it. Example: with 5 items, strip 0,1,2,3,4 and a move right to item 3, index 5
     * wraps to 0, giving 1,2,3,4,0 with item 3 back in the centre slot.
     */
    private void refreshItems(int direction) {
        int item = selectedItem;
        if (direction == Direction.right) {
            item = selectedItem + 2;
            if (item > items.length - 1)
                item -= items.length;

            items[item].setParent(this);
            scroll.removeViewAt(0);
            scroll.addView(items[item].getView(), scroll.getChildCount());

            // Recycled banner views reload from their small image URL.
            if(items[item] instanceof BannerItemView){
                ((BannerItemView)items[item]).loadImage(((BannerItemView)items[item]).getData().getSmall_url());
            }
        }
        if (direction == Direction.left) {
            item = selectedItem - 2;
            if (item < 0)
                item += items.length;
            items[item].setParent(this);
            scroll.removeViewAt(scroll.getChildCount() - 1);
            scroll.addView(items[item].getView(), 0);

            if(items[item] instanceof BannerItemView){
                ((BannerItemView)items[item]).loadImage(((BannerItemView)items[item]).getData().getSmall_url());
            }
        }
        // Pulling scrollX back by one slot hides the swap, since the content under the viewport
        // stays the same; a centre move changes no children and only resets the position.
        scroll.setScrollX(itemWidth * 2 - itemDeltaWidth / 2);
    }

    /**
     * Matches by reference and returns -1 when the item is not in the array.
     */
    public int getItemIndex(T item) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == item)
                return i;
        }
        return -1;
    }

    private int getScreenWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public void setAutoScrollParams(ScrollDirection autoScrollDirection, long autoScrollTime) {
        this.autoScrollDirection = autoScrollDirection;
        this.autoScrollTime = autoScrollTime;
    }

    public void autoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    /**
     * Cancels any running timer first, so each call restarts the countdown; autoScrollTime is both
     * the first delay and the period.
     */
    public void startAutoScroll() {
        stopAutoScroll();
        timer = new Timer();
        autoScrollTask = new AutoScrollTask();
        timer.schedule(autoScrollTask, autoScrollTime, autoScrollTime);
    }

    public void stopAutoScroll() {
        if (timer != null) {
            // A cancelled java.util.Timer cannot schedule again, which is why startAutoScroll
            // always builds a new one.
            timer.cancel();
            timer = null;
        }
    }

    public boolean isHasTouch() {
        return hasTouch;
    }

    public void setOnItemChangedListener(OnItemChangedListener onItemChangedListener) {
        this.onItemChangedListener = onItemChangedListener;
    }

    public void setOnLeftRightClickListener(OnLeftRightClickListener onLeftRightClickListener) {
        this.onLeftRightClickListener = onLeftRightClickListener;
    }

    private void fillAttrs(AttributeSet attrs) {
    }

    public enum ScrollMode {
        vertical, horizontal, none
    }

    public enum ScrollDirection {
        left, right, up, down
    }

    /**
     * Int constants used as slot indexes in the strip, which is why center is 2 and right is 3;
     * none marks that no animation is running.
     */
    public static class Direction {
        public static int none = 0;
        public static int left = 1;
        public static int right = 3;
        public static int center = 2;
    }

    /**
     * beforeChanged is asked before every touch event, arrow call and auto step, and it vetoes the
     * action by returning false; afterChanged runs whenever a scroll animation ends, snap-backs
     * included.
     */
    public interface OnItemChangedListener<T extends CustomHorizontalScrollItem> {
        boolean beforeChanged(T activeItem, int index);

        void afterChanged(T activeItem, int index);
    }

    /**
     * Runs on the Timer thread and posts its work to the UI thread of activity, so setActivity
     * must have been called.
     */
    private class AutoScrollTask extends TimerTask {
        @Override
        public void run() {
            activity.runOnUiThread(() -> {
                if (onItemChangedListener != null)
                    if (!onItemChangedListener.beforeChanged(items[selectedItem], selectedItem))
                        return;
                // Steps are skipped while BaseActivity.isAppDropDown() is true or this activity is
                // not BaseActivity.current; the timer keeps running meanwhile.
                if (!BaseActivity.isAppDropDown() && activity == BaseActivity.current) {
                    // In non-endless mode the task stops advancing at the end it moves toward
                    // instead of wrapping.
                    if (!endless) {
                        if (selectedItem == items.length - 1 && autoScrollDirection.equals(ScrollDirection.right))
                            return;
                        if (selectedItem == 0 && autoScrollDirection.equals(ScrollDirection.left))
                            return;
                    }
                    previousItem = selectedItem;
                    if (autoScrollDirection.equals(ScrollDirection.right))
                        selectedItem++;
                    if (autoScrollDirection.equals(ScrollDirection.left))
                        selectedItem--;
                    if (selectedItem < 0)
                        selectedItem = items.length - 1;
                    if (selectedItem > items.length - 1)
                        selectedItem -= items.length;
                    scrollToItem(autoScrollDirection.equals(ScrollDirection.left) ? Direction.left : Direction.right);
                }
            });
        }
    }

    /**
     * Receives taps on the left and right arrow views; taps that come while a drag is moving are
     * dropped.
     */
    public interface OnLeftRightClickListener {
        void onLeftClick();

        void onRightClick();
    }
}
