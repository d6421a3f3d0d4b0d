/*
 * Opens the speed picker dialog on a bare activity and drives its wheel with synthetic touches,
 * checking that it starts on 50x and that each settled selection is announced in a toast.
 */
package com.selbelia.iroot.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.contrarywind.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DlgPickerSpeedTest {

    static void drag(WheelView wheel, float dy) {
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        // The up event comes 100 ms after the down at the same x and is moved by dy pixels, so a
        // negative dy drags upward.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 500 + dy, 0));
    }

    @Test
    public void startsAt50xAndToastsEachSelection() {
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        DlgPickerSpeed dlg = new DlgPickerSpeed(c.get());
        dlg.show();
        assertEquals("50x", dlg.wheelView.getAdapter().getItem(dlg.wheelView.getCurrentItem()));
        // The drag is far longer than the list, so the test expects the wheel to stop on its last
        // item and the opposite drag to stop on its first.
        drag(dlg.wheelView, -100000);
        assertEquals("100x", ShadowToast.getTextOfLatestToast());
        drag(dlg.wheelView, 100000);
        assertEquals("1x", ShadowToast.getTextOfLatestToast());
        dlg.dismiss();
        c.pause().stop().destroy();
    }
}
