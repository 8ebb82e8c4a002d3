/*
 * Draws a column of an adapter's items around the current item and turns touch into movement:
 * drags from the GestureDetector feed doScroll directly, and flings run a Scroller whose steps
 * computeScroll passes on to doScroll. doScroll moves currentItem each time the offset passes half
 * a row, keeping scrollingOffset small, and tells the listeners of each change. When a drag or
 * fling ends, justify starts a short Scroller run that takes the offset back to zero, snapping the
 * current item into the middle band.
 */
package com.nortavo.kuaidian.customerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.nortavo.kuaidian.adapter.WheelAdapter;
import com.nortavo.kuaidian.listener.OnWheelChangedListener;

import java.util.LinkedList;
import java.util.List;

/**
 * A wheel picker: a column of the adapter's items, the chosen one in the middle band with the
 * label after it. Dragging or flinging turns the wheel; when it stops, the item nearest the
 * middle snaps into the band. A cyclic wheel runs on from the last item to the first.
 */
public class WheelView extends View {

    /** Text size of the items in pixels. */
    public int TEXT_SIZE;

    /** Number of rows shown. */
    private static final int VISIBLE_ITEMS = 5;
    private static final int VALUE_TEXT_COLOR = 0xFF333333;
    private static final int ITEMS_TEXT_COLOR = 0xFF999999;
    private static final int LINE_COLOR = 0xFFDDDDDD;
    private static final int SNAP_DURATION = 300;

    private WheelAdapter adapter;
    /**
     * doScroll and setCurrentItem only set this to an index within the items.
     */
    private int currentItem = 0;
    private boolean isCyclic = false;
    private String label;
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    /** How far, in pixels, the items are moved down from their resting places. */
    private int scrollingOffset = 0;
    private final Scroller scroller;
    /**
     * Last Scroller Y seen by computeScroll; each frame passes the difference to doScroll, and
     * fling and snap both use it.
     */
    private int lastScrollY;
    private final GestureDetector gestureDetector;

    private final Paint itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        itemsPaint.setColor(ITEMS_TEXT_COLOR);
        itemsPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(VALUE_TEXT_COLOR);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(LINE_COLOR);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous Y minus the current one, so a downward drag gives a
                // positive delta that moves the items down.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int itemHeight = getItemHeight();
                // The wheel's place as one Y value: currentItem 3 with rows of 96 and offset 20
                // gives 268; a larger Y means a later item is in the middle.
                lastScrollY = currentItem * itemHeight - scrollingOffset;
                // A non-cyclic fling stops between the first item (0) and the last ((count - 1) *
                // itemHeight); a cyclic one gets half the int range each way.
                int minY = isCyclic ? Integer.MIN_VALUE / 2 : 0;
                int maxY = isCyclic ? Integer.MAX_VALUE / 2 : (adapter.getItemsCount() - 1) * itemHeight;
                // The velocity is negated to match that Y, where a downward swipe moves toward
                // earlier items, and halved to slow the wheel.
                scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
                ViewCompat.postInvalidateOnAnimation(WheelView.this);
                return true;
            }
        });
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /**
     * Sets the items. When the new adapter has fewer items, the current item moves to its last
     * one without telling the listeners.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count > 0 && currentItem >= count) {
            currentItem = count - 1;
        }
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    /** Text drawn after the chosen item, e.g. "年". */
    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Puts the item with the given index in the middle band. A cyclic wheel takes any index
     * modulo the item count; other wheels ignore an index outside the items.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Wraps negative indexes too: -1 with 12 items gives ((-1 % 12) + 12) % 12 = 11.
            index = ((index % count) + count) % count;
        }
        // A running fling or snap would move the wheel off the new item, so it is stopped and the
        // offset cleared.
        scroller.forceFinished(true);
        scrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    private void changeCurrentItem(int index) {
        // Listeners hear only real changes, and currentItem already holds the new index when they
        // do.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    private int getItemHeight() {
        // Each row is twice the text size: 16sp at density 3 gives TEXT_SIZE 48 and rows of 96
        // pixels.
        return TEXT_SIZE * 2;
    }

    /**
     * Moves the items by delta pixels (down when positive); the item nearest the middle becomes
     * the current one.
     */
    private void doScroll(int delta) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        int count = adapter.getItemsCount();
        scrollingOffset += delta;
        // Rows of 96, currentItem 5 and offset 60 give steps round(0.625) = 1, so item 4 becomes
        // current and the offset turns into 60 - 96 = -36, the same picture drawn one item
        // earlier.
        int steps = Math.round((float) scrollingOffset / itemHeight);
        int pos = currentItem - steps;
        if (isCyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            steps = currentItem;
            pos = 0;
        } else if (pos >= count) {
            steps = currentItem - count + 1;
            pos = count - 1;
        }
        scrollingOffset -= steps * itemHeight;
        if (!isCyclic) {
            // The ends can be pulled at most half a row past the middle band.
            scrollingOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, scrollingOffset));
        }
        changeCurrentItem(pos);
        invalidate();
    }

    /** Snaps the current item into the middle band. */
    private void justify() {
        if (scrollingOffset == 0) {
            return;
        }
        lastScrollY = 0;
        // The scroller runs from 0 to scrollingOffset and computeScroll passes on the negated
        // increments, so doScroll gets -scrollingOffset in all and the offset returns to 0.
        scroller.startScroll(0, 0, 0, scrollingOffset, SNAP_DURATION);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = lastScrollY - y;
            lastScrollY = y;
            doScroll(delta);
            // A finished fling ends in a snap; a finished snap calls justify again, which returns
            // at once at offset 0.
            if (scroller.isFinished()) {
                justify();
            } else {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking the vertical drag away from the wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // A fling returns true from onFling, so only a plain release snaps here; a fling snaps in
        // computeScroll when it ends.
        if (!gestureDetector.onTouchEvent(event)
                && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            if (scroller.isFinished()) {
                justify();
            }
        }
        return true;
    }

    /** The text of the item index rows away from the top, or null where there is none. */
    private String getItemText(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return null;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return null;
            }
            index = ((index % count) + count) % count;
        }
        return adapter.getItem(index);
    }

    /** Width of the widest item, measured as that many digits. */
    private float getItemsWidth() {
        // The space allowed is that of getMaximumLength '0' characters; no item's own text is
        // measured.
        int length = adapter == null ? 0 : adapter.getMaximumLength();
        StringBuilder sample = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sample.append('0');
        }
        return valuePaint.measureText(sample.toString());
    }

    private float getLabelWidth() {
        return label == null || label.length() == 0 ? 0 : valuePaint.measureText(label) + TEXT_SIZE / 4f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The paints take TEXT_SIZE here and in onDraw, so a new value applies at the next measure
        // or draw.
        itemsPaint.setTextSize(TEXT_SIZE);
        valuePaint.setTextSize(TEXT_SIZE);
        int width = (int) (getItemsWidth() + getLabelWidth()) + TEXT_SIZE + getPaddingLeft() + getPaddingRight();
        // Five rows at a text size of 48 need 5 * 96 = 480 pixels plus padding; the width leaves
        // one text size beside items and label.
        int height = VISIBLE_ITEMS * getItemHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        itemsPaint.setTextSize(TEXT_SIZE);
        valuePaint.setTextSize(TEXT_SIZE);
        int itemHeight = getItemHeight();
        // The middle band is centred in the padded area, and items and label are centred together
        // across the width.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float itemsWidth = getItemsWidth();
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - itemsWidth - getLabelWidth()) / 2f;
        float textX = left + itemsWidth / 2f;
        Paint.FontMetrics fm = valuePaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;

        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

        // Three rows each side, one more than the five shown, so a row sliding in during a scroll
        // is drawn too.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = getItemText(currentItem + i);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollingOffset;
            // The row within half a row of the centre gets the darker value paint.
            Paint paint = Math.abs(y - centerY) < itemHeight / 2f ? valuePaint : itemsPaint;
            canvas.drawText(text, textX, y + baselineShift, paint);
        }
        if (label != null && label.length() > 0) {
            valuePaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label, left + itemsWidth + TEXT_SIZE / 4f, centerY + baselineShift, valuePaint);
            // valuePaint also draws the items, so its alignment goes back to centre after the
            // label.
            valuePaint.setTextAlign(Paint.Align.CENTER);
        }
    }
}
