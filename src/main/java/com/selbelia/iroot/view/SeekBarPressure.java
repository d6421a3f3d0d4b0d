/*
 * Draws a horizontal range bar with two draggable thumbs and reports their positions as
 * percentages from 0 to 100. Positions are kept as pixel x coordinates of the thumb centres, which
 * travel over mDistance, the bar width less one thumb width. onMeasure turns stored percentages
 * into those pixels, touch handling moves them, and onDraw turns them back into percentages for
 * the listener. Percentages given to the setters before the first measure are held in
 * defaultScreenLow and defaultScreenHigh and placed once the width is known. A setter call
 * silences onProgressChanged until the next touch-down, which calls onProgressBefore; lifting or
 * cancelling calls onProgressAfter.
 */
package com.selbelia.iroot.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selbelia.iroot.R;

import java.math.BigDecimal;

public class SeekBarPressure extends View {

    private SeekBarPressure.OnSeekBarChangeListener mBarChangeListener;
    private static final String TAG = "SeekBarPressure";
    //initial position（low）:0
    private double mOffsetLow = 0d;
    //initial position（high）:0
    private double mOffsetHigh = 0d;

    private static final int[] STATE_NORMAL = {};
    /**
     * The pressed state is applied to a thumb while it is being touched, and STATE_NORMAL restores
     * it on up or cancel.
     */
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed,
            android.R.attr.state_window_focused,};
    /**
     * Pixel length a thumb centre can travel, set in onMeasure. It stays 0 until then, so offsets
     * computed earlier sit at the left end.
     */
    private int mDistance = 0;
    /**
     * Thumbs are drawn this many pixels below the top, and touches count only in the band from
     * here down one thumb height.
     */
    private int mThumbMarginTop = 30;
    /**
     * Area code from the last touch-down; move events use it to decide which thumb, if any,
     * follows the finger.
     */
    private int mFlag = 0;

    private Drawable mThumbLow;// low
    private Drawable mThumbHigh;//high
    private Drawable notScrollBarBg;// Background color is not selected
    private Drawable hasScrollBarBg;//Background color is chosen
    private int mScrollBarWidth;
    private int mScrollBarHeight;
    private int mThumbWidth;
    private int mThumbHeight;
    //click on the bar but in no area
    private static final int CLICK_INVALID = 0;
    //Click the low bar
    private static final int CLICK_ON_LOW = 1;
    //Click the high bar
    private static final int CLICK_ON_HIGH = 2;
    //Click nearer the low bar
    private static final int CLICK_IN_LOW_AREA = 3;
    //Click nearer the high bar
    private static final int CLICK_IN_HIGH_AREA = 4;
    // click outside
    private static final int CLICK_OUT_AREA = 5;

    /**
     * Percentages from 0 to 100 that onMeasure turns into offsets; they start at the full range.
     */
    private double defaultScreenLow = 0;
    private double defaultScreenHigh = 100;
    /**
     * Set by the progress setters so onDraw skips the listener; cleared on a touch-down when a
     * listener is set.
     */
    private boolean isEdit = false;

    public SeekBarPressure(Context context) {
        this(context, null);
    }

    public SeekBarPressure(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarPressure(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources res = getResources();

        // set the default width and height
        notScrollBarBg = res.getDrawable(R.color.gray);
        hasScrollBarBg = res.getDrawable(R.color.red);
        mThumbLow = res.getDrawable(R.drawable.seekbar_thumb);
        mThumbHigh = res.getDrawable(R.drawable.seekbar_thumb);
        mThumbLow.setState(STATE_NORMAL);
        mThumbHigh.setState(STATE_NORMAL);

        mScrollBarWidth = notScrollBarBg.getIntrinsicWidth();
        // Fixed track thickness in pixels. The width read just above is only a start value,
        // replaced by the measured width in onMeasure.
        mScrollBarHeight = 16;
        // The thumb width drives all geometry: each thumb centre is kept at least half a thumb
        // from either edge.
        mThumbWidth = mThumbLow.getIntrinsicWidth();
        mThumbHeight = mThumbLow.getIntrinsicHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // set the width and height
        mScrollBarWidth = measureWidth(widthMeasureSpec);
        // After the first measure the thumbs' places, dragged or set, become the percentages the
        // offsets are set from below, so a later measure keeps them.
        if (mDistance > 0) {
            defaultScreenLow = (mOffsetLow - mThumbWidth / 2) * 100 / mDistance;
            defaultScreenHigh = (mOffsetHigh - mThumbWidth / 2) * 100 / mDistance;
        }

        mOffsetHigh = mScrollBarWidth - mThumbWidth / 2;
        mOffsetLow = mThumbWidth / 2;

        // With a 600 px width and a 40 px thumb, mDistance is 560, and a low of 25% becomes 140 +
        // 20 = 160 px. mThumbWidth / 2 is integer division, so a 41 px thumb counts as 20 px on
        // each side.
        mDistance = mScrollBarWidth - mThumbWidth;

        //The default position
        mOffsetLow = formatDouble(defaultScreenLow / 100d * mDistance) + mThumbWidth / 2;
        mOffsetHigh = formatDouble(defaultScreenHigh / 100d * mDistance) + mThumbWidth / 2;

        int bg_margin = 2;
        // Width is the spec size whatever its mode; height is one thumb plus the top margin and a
        // 2 px margin.
        setMeasuredDimension(mScrollBarWidth, mThumbHeight + mThumbMarginTop + bg_margin);
    }

    private int measureWidth(int measureSpec) {
        return MeasureSpec.getSize(measureSpec);
    }

    private int measureHeight(int measureSpec) {
        int mResult = 100;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            mResult = specSize;
        }
        return mResult;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(30);

        // Track and thumbs share the centre line y. The grey track spans the full travel, and the
        // red one lies only between the two thumb centres.
        int y = mThumbMarginTop + mThumbHeight / 2;
        //background
        int bgMarginTop = y - mScrollBarHeight / 2;
        int bgMarginBottom = bgMarginTop + mScrollBarHeight;
        notScrollBarBg.setBounds(mThumbWidth / 2, bgMarginTop, mScrollBarWidth - mThumbWidth / 2, bgMarginBottom);
        notScrollBarBg.draw(canvas);
        hasScrollBarBg.setBounds((int) mOffsetLow, bgMarginTop, (int) mOffsetHigh, bgMarginBottom);
        hasScrollBarBg.draw(canvas);
        //low
        mThumbLow.setBounds((int) (mOffsetLow - mThumbWidth / 2),
                mThumbMarginTop, (int) (mOffsetLow + mThumbWidth / 2),
                mThumbMarginTop + mThumbHeight);
        mThumbLow.draw(canvas);

        //high
        mThumbHigh.setBounds((int) (mOffsetHigh - mThumbWidth / 2),
                mThumbMarginTop, (int) (mOffsetHigh + mThumbWidth / 2),
                mThumbMarginTop + mThumbHeight);
        mThumbHigh.draw(canvas);

        //interface callback
        double progressLow = formatDouble((mOffsetLow - mThumbWidth / 2) * 100 / mDistance);
        // Both percentages invert onMeasure's mapping: with mDistance 560, a 40 px thumb and a
        // centre at 160, this gives 25.0. It expects mDistance above zero, that is a measured
        // width wider than the thumb, since formatDouble cannot take the infinity or NaN a zero
        // divisor yields.
        double progressHigh = formatDouble((mOffsetHigh - mThumbWidth / 2) * 100 / mDistance);

        // Called on each draw while isEdit is false, so the listener may see the same pair several
        // times, such as on redraws not caused by movement.
        if (mBarChangeListener != null && !isEdit) {
            mBarChangeListener.onProgressChanged(this, progressLow, progressHigh);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mBarChangeListener != null) {
                mBarChangeListener.onProgressBefore();
                isEdit = false;

            }
            //Judgment regional
            mFlag = getAreaFlag(event);
            // A tap on a thumb only presses it. A tap beside a thumb makes that thumb jump to the
            // touch x. The low one is clamped to both ends of the travel. The high one needs only
            // the right clamp, since its area lies right of the midpoint between the thumbs.
            if (mFlag == CLICK_ON_LOW) {
                mThumbLow.setState(STATE_PRESSED);
            } else if (mFlag == CLICK_ON_HIGH) {
                mThumbHigh.setState(STATE_PRESSED);
            } else if (mFlag == CLICK_IN_LOW_AREA) {
                mThumbLow.setState(STATE_PRESSED);
                if (event.getX() < 0 || event.getX() <= mThumbWidth / 2) {
                    mOffsetLow = mThumbWidth / 2;
                } else if (event.getX() > mScrollBarWidth - mThumbWidth / 2) {
                    mOffsetLow = mThumbWidth / 2 + mDistance;
                } else {
                    mOffsetLow = formatDouble(event.getX());
                }
            } else if (mFlag == CLICK_IN_HIGH_AREA) {
                mThumbHigh.setState(STATE_PRESSED);
                if (event.getX() >= mScrollBarWidth - mThumbWidth / 2) {
                    mOffsetHigh = mDistance + mThumbWidth / 2;
                } else {
                    mOffsetHigh = formatDouble(event.getX());
                }
            }
            refresh();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Only a drag that started on a thumb moves anything. After a tap in an area, mFlag
            // holds an area code and moves are ignored.
            if (mFlag == CLICK_ON_LOW) {
                if (event.getX() < 0 || event.getX() <= mThumbWidth / 2) {
                    mOffsetLow = mThumbWidth / 2;
                } else if (event.getX() >= mScrollBarWidth - mThumbWidth / 2) {
                    mOffsetLow = mThumbWidth / 2 + mDistance;
                    mOffsetHigh = mOffsetLow;
                } else {
                    mOffsetLow = formatDouble(event.getX());
                    // Dragging low past high pushes high along with it, as does reaching the right
                    // end, so low never passes high.
                    if (mOffsetHigh - mOffsetLow <= 0) {
                        if (mOffsetLow <= mThumbWidth / 2 + mDistance) {
                            mOffsetHigh = mOffsetLow;
                        } else {
                            mOffsetHigh = mDistance + mThumbWidth / 2;
                        }
                    }
                }

            } else if (mFlag == CLICK_ON_HIGH) {
                // Dragging high left of the start puts both thumbs at the left end. Otherwise high
                // pulls low back when it crosses it; for example, low at 300 with high dragged to
                // 250 leaves both at 250.
                if (event.getX() < mThumbWidth / 2) {
                    mOffsetHigh = mThumbWidth / 2;
                    mOffsetLow = mThumbWidth / 2;
                } else if (event.getX() > mScrollBarWidth - mThumbWidth / 2) {
                    mOffsetHigh = mThumbWidth / 2 + mDistance;
                } else {
                    mOffsetHigh = formatDouble(event.getX());
                    if (mOffsetHigh - mOffsetLow <= 0) {
                        if (mOffsetHigh >= mThumbWidth / 2) {
                            mOffsetLow = mOffsetHigh;
                        } else {
                            mOffsetLow = mThumbWidth / 2;
                        }
                    }
                }
            }

            refresh();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Up and cancel both release the pressed look and close the drag.
            mThumbLow.setState(STATE_NORMAL);
            mThumbHigh.setState(STATE_NORMAL);
            //Determine whether the dragging is completed
            if (mBarChangeListener != null) {
                mBarChangeListener.onProgressAfter();
            }
        }
        // Every action is consumed, so the view keeps receiving the whole gesture even for touches
        // outside the thumbs.
        return true;
    }

    /***
     * Determination of the moving point
     */
    public int getAreaFlag(MotionEvent event) {

        // Low is tested first, so where the thumbs overlap a tap takes the low thumb. Every thumb
        // and area code needs y inside the thumb band, and along x the midpoint between the two
        // centres splits the low area from the high one. For example, with centres 100 and 300 and
        // a 40 px thumb, x 150 is CLICK_IN_LOW_AREA, x 250 is CLICK_IN_HIGH_AREA and x 290 is
        // CLICK_ON_HIGH. Any y outside the band gives CLICK_OUT_AREA.
        double lowThumbLeft = mOffsetLow - mThumbWidth / 2;
        double lowThumbRight = mOffsetLow + mThumbWidth / 2;
        double hiThumbLeft = mOffsetHigh - mThumbWidth / 2;
        double hiThumbRight = mOffsetHigh + mThumbWidth / 2;

        //Click on the lower range of circumference
        if (event.getY() >= mThumbMarginTop && event.getY() <= mThumbMarginTop + mThumbHeight
                && event.getX() >= lowThumbLeft && event.getX() <= lowThumbRight) {
            return CLICK_ON_LOW;
        } else if (
                //Click on the range above
                event.getY() >= mThumbMarginTop && event.getY() <= mThumbMarginTop + mThumbHeight
                        && event.getX() >= hiThumbLeft && event.getX() <= hiThumbRight) {
            return CLICK_ON_HIGH;
        } else if (
                //Click the main bar low
                event.getY() >= mThumbMarginTop && event.getY() <= mThumbMarginTop + mThumbHeight
                        && ((event.getX() >= 0 && event.getX() < lowThumbLeft)
                        || (event.getX() > lowThumbRight && event.getX() <= ((mOffsetHigh + mOffsetLow) / 2)))) {
            return CLICK_IN_LOW_AREA;
        } else if (event.getY() >= mThumbMarginTop && event.getY() <= mThumbMarginTop + mThumbHeight
                && ((event.getX() > ((mOffsetHigh + mOffsetLow) / 2) && event.getX() < hiThumbLeft)
                || (event.getX() > hiThumbRight && event.getX() <= mScrollBarWidth))) {
            return CLICK_IN_HIGH_AREA;
        } else if (//click invalid
                event.getX() >= 0 && event.getX() <= mScrollBarWidth
                        && event.getY() >= mThumbMarginTop && event.getY() <= mThumbMarginTop + mThumbHeight) {
            return CLICK_INVALID;
        }
        return CLICK_OUT_AREA;
    }

    private void refresh() {
        invalidate();
    }

    /**
     * Takes a percentage and places the low thumb from the current mDistance. Before the first
     * measure that is the left end, and onMeasure later places the thumb from the stored
     * percentage.
     */
    public void setProgressLow(double defaultScreenLow) {
        this.defaultScreenLow = defaultScreenLow;
        mOffsetLow = formatDouble(defaultScreenLow / 100d * mDistance) + mThumbWidth / 2;
        isEdit = true;
        refresh();
    }

    /**
     * Same as setProgressLow for the high thumb. Both setters set isEdit, so the redraw does not
     * report back to the listener.
     */
    public void setProgressHigh(double defaultScreenHigh) {
        this.defaultScreenHigh = defaultScreenHigh;
        mOffsetHigh = formatDouble(defaultScreenHigh / 100d * mDistance) + mThumbWidth / 2;
        isEdit = true;
        refresh();
    }


    /**
     * onProgressBefore comes on each touch-down, onProgressChanged on draws with percentages
     * rounded to two places, and onProgressAfter on up or cancel.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh);

        void onProgressBefore();

        void onProgressAfter();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener mListener) {
        this.mBarChangeListener = mListener;
    }


    /**
     * Returns the two decimal places
     */
    public static double formatDouble(double d) {
        // new BigDecimal(double) keeps the exact binary value before rounding half up, so 140.125,
        // which is exact in binary, becomes 140.13.
        BigDecimal bg = new BigDecimal(d);
        return bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
