/*
 * Draws adapter items as a vertical column with the current item in bold inside a shaded centre
 * row, and turns vertical drags into item changes. onTouchEvent adds finger movement to
 * scrollingOffset, turns each whole item height into a step of currentItem through setCurrentItem
 * (which notifies change listeners), and snaps to the nearest item on release. onDraw places rows
 * from currentItem and scrollingOffset, so the column follows the finger.
 */
package net.fennotra.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮视图：竖向列出适配器的条目，中间一行为当前条目，上下拖动按条目高度切换，松手后停在最近的条目
 */
public class WheelView extends View {
    /**
     * 默认可见条目数
     */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    /**
     * May be null; drawing then shows only the centre band and touches are refused until an
     * adapter is set.
     */
    private WheelAdapter adapter;
    private int currentItem;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    /**
     * Fixed in initData at twice the text size; for example, 18sp at a scale of 2 is 36px, giving
     * 72px rows.
     */
    private int itemHeight;
    private Paint itemPaint;
    private Paint currentPaint;
    private Paint centerPaint;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private float lastY;
    /**
     * 拖动中尚未换成条目的偏移，向下为正
     */
    private float scrollingOffset;
    /**
     * True from a drag's first move until up or cancel, so each drag fires started and finished
     * once; a tap without movement fires neither.
     */
    private boolean isScrolling;

    public WheelView(Context context) {
        super(context);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    private void initData(Context context) {
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextSize(textSize);
        itemPaint.setColor(Color.GRAY);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentPaint.setTextSize(textSize);
        currentPaint.setColor(Color.BLACK);
        currentPaint.setFakeBoldText(true);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint = new Paint();
        centerPaint.setColor(0x22000000);
        itemHeight = (int) (textSize * 2);
    }

    /**
     * 设置条目适配器。当前位置超出新适配器的条目数时移到最后一项，此时不通知改变监听器
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // With an empty adapter, the max with 0 keeps currentItem at 0.
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            currentItem = Math.max(adapter.getItemsCount() - 1, 0);
        }
        // The offset belonged to the old items, so any partial drag is dropped. A relayout follows
        // because the width depends on the adapter's item length.
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /**
     * 设置当前条目，位置变化时通知改变监听器；超出范围的位置被移到两端
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // With 12 items, 15 becomes 11 and -3 becomes 0; only a real change notifies listeners and
        // redraws.
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter != null ? Math.max(adapter.getMaximumLength(), 1) : 1;
        // The width is the width of "0" times the longest item plus two, leaving one spare digit
        // per side; with 20px digits and 4-character items that is 120px before padding.
        int width = (int) (currentPaint.measureText("0") * (maxLength + 2))
                + getPaddingLeft() + getPaddingRight();
        // With the default 5 rows of 72px, the wanted height is 360px; resolveSize then applies
        // the parent's constraint.
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Top of the centre row: a 360px view with 72px rows gives 144.
        float centerTop = (getHeight() - itemHeight) / 2f;
        canvas.drawRect(0, centerTop, getWidth(), centerTop + itemHeight, centerPaint);
        if (adapter == null) {
            return;
        }
        float x = getWidth() / 2f;
        Paint.FontMetrics metrics = currentPaint.getFontMetrics();
        // Baseline that centres the text vertically in its row.
        float baseline = itemHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
        // Covers one row more than half on each side, for example -3 to 3 for five visible rows,
        // so rows sliding in during a drag are drawn before they are fully visible.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= adapter.getItemsCount()) {
                continue;
            }
            String text = adapter.getItem(index);
            float top = centerTop + i * itemHeight + scrollingOffset;
            // Only the row at currentItem uses the bold paint, even while it is offset mid-drag.
            canvas.drawText(text, x, top + baseline, i == 0 ? currentPaint : itemPaint);
        }
    }

    /**
     * 按下记录位置，移动时每移过一个条目高度换一项，抬起时停在最近的条目
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a parent such as a ScrollView from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isScrolling) {
                    isScrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                // The loops below may step several items at once: with 72px rows, an offset of 160
                // steps back twice and leaves 16, notifying listeners at each step.
                scrollingOffset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down shows earlier items, dragging up later ones.
                while (scrollingOffset >= itemHeight && currentItem > 0) {
                    scrollingOffset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                while (scrollingOffset <= -itemHeight && currentItem < adapter.getItemsCount() - 1) {
                    scrollingOffset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                // No item lies beyond either end, so the offset stops there.
                if (currentItem == 0 && scrollingOffset > 0
                        || currentItem == adapter.getItemsCount() - 1 && scrollingOffset < 0) {
                    scrollingOffset = 0;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Moving past half a row on release changes the item, so 40 of 72 goes to the
                // previous item while 30 stays put.
                if (scrollingOffset > itemHeight / 2f) {
                    setCurrentItem(currentItem - 1);
                } else if (scrollingOffset < -itemHeight / 2f) {
                    setCurrentItem(currentItem + 1);
                }
                scrollingOffset = 0;
                invalidate();
                if (isScrolling) {
                    isScrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
        }
        // Consuming the down event is what makes the view receive the move and up events that
        // follow.
        return true;
    }
}
