/*
 * Robolectric tests of SeekBarPressure, a bar with a low and a high thumb. setUp lays it out 500
 * px wide and records the last onProgressChanged pair along with counts of the before and after
 * calls. drag and touch turn a percentage into an x position along the track and dispatch real
 * MotionEvents, and each test checks the reported range after every gesture.
 */
package com.selbelia.iroot.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import com.selbelia.iroot.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeekBarPressureTest {
    SeekBarPressure bar;
    /**
     * Starts at -1, so a check fails if the listener never reported.
     */
    double low = -1, high = -1;
    int before, after;

    /** Touches down at one progress (percent of the track), moves to another and lifts there, drawing after each event as frames do. */
    public static void drag(SeekBarPressure bar, double from, double to) {
        touch(bar, MotionEvent.ACTION_DOWN, from);
        touch(bar, MotionEvent.ACTION_MOVE, to);
        touch(bar, MotionEvent.ACTION_UP, to);
    }

    static void touch(SeekBarPressure bar, int action, double p) {
        int thumb = bar.getContext().getDrawable(R.drawable.seekbar_thumb).getIntrinsicWidth();
        // x = thumb/2 + p% of (width − thumb). With width 500 and a 40 px thumb, p = 50 gives 20 +
        // 230 = 250, the middle of the track; 0 and 100 put the finger on the thumb centre at
        // either end.
        MotionEvent e = MotionEvent.obtain(0, 0, action, (float) (thumb / 2 + p * (bar.getWidth() - thumb) / 100), 30 + thumb / 2f, 0);
        bar.dispatchTouchEvent(e);
        e.recycle();
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Before
    public void setUp() {
        bar = new SeekBarPressure(Robolectric.buildActivity(Activity.class).setup().get());
        // Width is exactly 500 and height is unspecified, so the bar picks its own height; layout
        // then makes getWidth() 500, which touch() relies on.
        bar.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, 500, bar.getMeasuredHeight());
        bar.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh) {
                low = progressLow;
                high = progressHigh;
            }

            public void onProgressBefore() {
                before++;
            }

            public void onProgressAfter() {
                after++;
            }
        });
    }

    void range(double l, double h) {
        assertEquals(l, low, 0.01);
        assertEquals(h, high, 0.01);
    }

    @Test
    public void draggedThumbsStayOnTheTrackInOrder() {
        // The thumbs start at 0 and 100, so a press at 100 takes the high thumb.
        drag(bar, 100, 50);
        range(0, 50);
        drag(bar, 0, 75); // low pushes high along
        range(75, 75);
        drag(bar, 75, 120); // overlapping thumbs: low is grabbed
        range(100, 100);
        // Both thumbs are at 100 again; low is taken and moves alone to 20.
        drag(bar, 100, 20);
        range(20, 100);
        drag(bar, 100, -10); // high before the start takes low with it
        range(0, 0);
        // Each drag gives exactly one before call and one after call.
        assertEquals(5, before);
        assertEquals(5, after);
    }

    @Test
    public void aLaterMeasureKeepsTheDraggedRange() {
        drag(bar, 100, 60);
        bar.requestLayout();
        // A second measure at the same width must not reset the thumbs to their starting places.
        bar.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY), 0);
        bar.draw(new Canvas(Bitmap.createBitmap(500, bar.getHeight(), Bitmap.Config.ARGB_8888)));
        range(0, 60);
    }

    @Test
    public void tapsMoveTheNearerThumbAndSetProgressIsSilentTillTouched() {
        drag(bar, 20, 20);
        range(20, 100);
        drag(bar, 70, 70);
        range(20, 70);
        // 101 lies past the end of the track; the high thumb is nearer, and it is clamped to 100.
        drag(bar, 101, 101);
        range(20, 100);
        // Setting progress in code does not call the listener, so low and high still hold 20 and
        // 100.
        bar.setProgressLow(40);
        bar.setProgressHigh(60);
        // A move with no down before it gets no report.
        touch(bar, MotionEvent.ACTION_MOVE, 40);
        range(20, 100);
        // A press on the low thumb where it already sits reports the range that was set in code.
        touch(bar, MotionEvent.ACTION_DOWN, 40);
        range(40, 60);
    }
}
