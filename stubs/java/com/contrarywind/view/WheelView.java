// Stand-in for Android-PickerView's WheelView (not served by any registry), written for this app:
// shows its adapter's items around the current one; a vertical drag or fling moves the current item.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    private static final int VISIBLE = 5; // items drawn, the current one in the middle
    private static final float FLING_SECONDS = 0.2f; // a fling travels its velocity for this long

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private int currentItem;
    private boolean cyclic = true;
    private int dividerColor = 0xFFd5d5d5;
    private int textColorCenter = 0xFF2a2a2a;
    private int textColorOut = 0xFFa8a8a8;
    private String label;
    private float downY;
    private int downItem;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling jumps straight to its target. With 18 px text the items are 36 px tall,
                // so a fling at −900 px/s moves 900 × 0.2 / 36 = 5 items on. Android-PickerView's
                // wheel animates the fling and then settles instead.
                setCurrentItem(currentItem + Math.round(-velocityY * FLING_SECONDS / itemHeight()));
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
        requestLayout();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /** Moves to index without telling the listener; wraps when cyclic, else stays within the items. */
    public void setCurrentItem(int index) {
        int n = adapter == null ? 0 : adapter.getItemsCount();
        if (n > 0) {
            currentItem = cyclic ? (index % n + n) % n : Math.max(0, Math.min(n - 1, index));
        }
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    /** Text drawn after every item, e.g. "年". */
    public void setLabel(String label) {
        this.label = label;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    private float itemHeight() {
        return paint.getTextSize() * 2;
    }

    private String text(int index) {
        return adapter.getItem(index) + (label == null ? "" : label);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (int i = 0; adapter != null && i < adapter.getItemsCount(); i++) {
            width = Math.max(width, paint.measureText(text(i)));
        }
        setMeasuredDimension(resolveSize((int) (width + itemHeight()), widthMeasureSpec),
                resolveSize((int) (itemHeight() * VISIBLE), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = adapter == null ? 0 : adapter.getItemsCount();
        if (n == 0) {
            return;
        }
        float h = itemHeight(), cy = getHeight() / 2f;
        paint.setColor(dividerColor);
        canvas.drawLine(0, cy - h / 2, getWidth(), cy - h / 2, paint);
        canvas.drawLine(0, cy + h / 2, getWidth(), cy + h / 2, paint);
        float baseline = -(paint.ascent() + paint.descent()) / 2;
        for (int i = -VISIBLE / 2; i <= VISIBLE / 2; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = (index % n + n) % n;
            } else if (index < 0 || index >= n) {
                continue;
            }
            paint.setColor(i == 0 ? textColorCenter : textColorOut);
            canvas.drawText(text(index), getWidth() / 2f, cy + i * h + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            downItem = currentItem;
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // Dragging down brings the earlier items to the centre.
            setCurrentItem(downItem + Math.round((downY - event.getY()) / itemHeight()));
        }
        gestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && currentItem != downItem && onItemSelectedListener != null) {
            // Here the listener is told at once on lift or cancel, and only if the item changed;
            // Android-PickerView's wheel tells it only after its scroll has settled.
            onItemSelectedListener.onItemSelected(currentItem);
        }
        return true;
    }
}
