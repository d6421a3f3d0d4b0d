/*
 * Draws a grey track, coloured section spans and a white thumb with a grey ring, all mapped from
 * values 0..max onto the padded width inset by the thumb radius. onDraw and onTouchEvent compute
 * the same left and width, so a touch at x maps back to the value at which the thumb is then
 * drawn. The setters only store a value and invalidate; only touches reach the listener.
 */
package com.selbelia.iroot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selbelia.iroot.bean.SectionBean;
import com.selbelia.iroot.map.OnSubsectionSeekBarChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 分段进度条：每个 SectionBean 的颜色画在它 [start, end) 占 max 的那一段上，圆形滑块在 progress 处。
 * Dragging the thumb sets the progress and reports it with fromUser true.
 */
public class SubsectionSeekBar extends View {

    /**
     * A max of 0 or below makes the scale 0 in onDraw, collapsing every span and the thumb onto
     * the left edge.
     */
    private int max = 100;
    private int progress = 0;
    /**
     * Held by reference from setSectionBeans and drawn in list order, so a later section paints
     * over an earlier one where they overlap.
     */
    private List<SectionBean> sectionBeans = new ArrayList<>();
    private OnSubsectionSeekBarChangeListener listener;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float barHeight;
    private float thumbRadius;

    public SubsectionSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are in dp: a 6dp bar and an 8dp thumb radius, that is 18px and 24px at density 3.
        float density = getResources().getDisplayMetrics().density;
        barHeight = 6 * density;
        thumbRadius = 8 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content gets the thumb's height.
        int height = resolveSize((int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        // The width comes wholly from the spec; with wrap_content it takes all the space the
        // parent offers.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar is inset by the thumb radius so the thumb stays inside the view at both ends.
        float left = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - left;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Pixels per value: a 600px track with max 100 gives 6px per step.
        float scale = max > 0 ? width / max : 0;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(left, centerY - barHeight / 2, left + width, centerY + barHeight / 2, paint);
        for (SectionBean bean : sectionBeans) {
            paint.setColor(bean.getColor());
            // With 6px per step, a section from 20 to 50 spans 120px to 300px right of left.
            canvas.drawRect(left + bean.getStart() * scale, centerY - barHeight / 2,
                    left + bean.getEnd() * scale, centerY + barHeight / 2, paint);
        }

        // At progress 0 the thumb's centre sits exactly thumbRadius in from the left padding.
        float thumbX = left + progress * scale;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(thumbX, centerY, thumbRadius, paint);
        // A second pass over the same circle draws the outline, with a stroke one third of the bar
        // height.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(barHeight / 3);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(thumbX, centerY, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // UP and CANCEL change nothing, but the method still returns true; returning true on DOWN
        // is what keeps the MOVE events coming.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float left = getPaddingLeft() + thumbRadius;
            float width = getWidth() - getPaddingRight() - thumbRadius - left;
            // Rounds to the nearest value: with left 24, a 600px track and max 100, x = 324 gives
            // (300/600)·100 = 50.
            int value = width > 0 ? Math.round((event.getX() - left) / width * max) : 0;
            // Clamps drags past either end to 0 or max.
            progress = Math.max(0, Math.min(max, value));
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, progress, true);
            }
        }
        return true;
    }

    public void setMax(int max) {
        // The current progress is not rescaled when max changes.
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // Does not call the listener; only touch-driven changes are reported.
        this.progress = progress;
        invalidate();
    }

    public void setSectionBeans(List<SectionBean> sectionBeans) {
        this.sectionBeans = sectionBeans;
        invalidate();
    }

    public void setOnSubsectionSeekBarChangeListener(OnSubsectionSeekBarChangeListener listener) {
        this.listener = listener;
    }
}
