/*
 * Tests the route-detail screen reached from a segment playback. Before each test, a
 * TraceBackActivity built from a segment intent has its right button clicked. The detail screen is
 * built from the intent it started, and the playback screen is then destroyed. The bridge records
 * every emit in emitted, and asked reads the newest request from it. Answers are fed straight into
 * CommonModule.onEventhistoricalRoute.
 */
package com.selbelia.iroot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selbelia.iroot.CommonModule;
import com.selbelia.iroot.JsBridge;
import com.selbelia.iroot.R;
import com.selbelia.iroot.view.SeekBarPressureTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TraceDetailActivityTest {
    static final String NO_TRACK = "无法生成轨迹信息，原因：此片段无位置详情";
    final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    /**
     * Three points five minutes apart, from 08:00 to 08:10, each given as longitude then latitude.
     */
    final String route = "[" + point("08:00:00", "114.30,30.59") + "," + point("08:05:00", "114.31,30.60") + ","
            + point("08:10:00", "114.32,30.61") + "]";
    JsBridge bridge;
    CommonModule common;
    ActivityController<TraceDetailActivity> screen;
    TraceDetailActivity a;

    static String point(String time, String lngLat) {
        // The date part is fixed, and only the time of day varies.
        return "{\"time\":\"2026-12-17 " + time + "\",\"array\":[{\"proValue\":\"" + lngLat + "\"}]}";
    }

    @Before
    public void open() throws Exception {
        // The bridge needs only some activity, so a plain one is built without setup.
        bridge = new JsBridge(Robolectric.buildActivity(Activity.class).get());
        common = bridge.module(CommonModule.class);
        Intent segment = new Intent(RuntimeEnvironment.getApplication(), TraceBackActivity.class).putExtra("type", "0")
                .putExtra("deviceId", "D-001").putExtra("thingId", "T-001").putExtra("deviceUuid", "U-001")
                .putExtra("deviceName", "挖掘机 01").putExtra("classId", "C-1")
                .putExtra("startTime", "2026-12-17 08:00:00").putExtra("endTime", "2026-12-17 08:10:00");
        ActivityController<TraceBackActivity> back = Robolectric.buildActivity(TraceBackActivity.class, segment).setup();
        back.get().findViewById(R.id.imgRight).performClick();
        screen = Robolectric.buildActivity(TraceDetailActivity.class, shadowOf(back.get()).getNextStartedActivity()).setup();
        back.pause().stop().destroy();
        a = screen.get();
    }

    @After
    public void close() {
        screen.pause().stop().destroy();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String asked() {
        // Element 1 of the last emitted entry is the newest request's data.
        return (String) bridge.emitted.get(bridge.emitted.size() - 1)[1];
    }

    static long duration(Object o) throws Exception {
        // Follows activity, then smoothMarker, then movingPointOverlay, then duration, reading
        // each private field in turn. The last value must be a boxed Long.
        for (String name : new String[]{"smoothMarker", "movingPointOverlay", "duration"}) {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            o = f.get(o);
        }
        return (Long) o;
    }

    @Test
    public void todaysRoutePlaysWithTheTimeLabelAtTheChosenSpeed() throws Exception {
        // The detail screen asks for today's whole day with the thing id and uuid, not the device
        // id.
        assertEquals("T-001,U-001," + today + " 00:00:00," + today + " 23:59:59", asked());
        a.imgPlay.performClick();
        // Play before any answer only toasts the loading text.
        assertEquals("正在加载数据请稍等...", ShadowToast.getTextOfLatestToast());
        common.onEventhistoricalRoute(route);
        // Slow, normal and fast set the overlay duration to 10000, 5000 and 3000 ms.
        a.txtSlow.performClick();
        assertEquals(10000, duration(a));
        a.txtNormal.performClick();
        assertEquals(5000, duration(a));
        a.txtFast.performClick();
        assertEquals(3000, duration(a));
        a.imgPlay.performClick();
        assertEquals(View.VISIBLE, a.txtShowTime.getVisibility());
        // Speed changes during playback are refused with a toast.
        a.txtSlow.performClick();
        assertEquals("请停止回放再试", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 120 && a.isPlaying; i++) { // real time, 6 s at most
            Thread.sleep(50);
            idle();
        }
        assertFalse(a.isPlaying);
        // When playback ends, the time label holds the last point's time.
        assertEquals("2026-12-17 08:10:00", a.txtShowTime.getText().toString());
        a.findViewById(R.id.layoutDetail).performClick();
        assertEquals(TraceListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewHourRangeAsksForThoseHours() {
        common.onEventhistoricalRoute(route);
        // The range ends are moved from 0 to 25 and from 100 to 75. As shares of 24 hours, 25
        // gives 06:00 and 75 gives 18:00.
        SeekBarPressureTest.drag(a.progressBar, 0, 25);
        SeekBarPressureTest.drag(a.progressBar, 100, 75);
        assertEquals("T-001,U-001," + today + " 06:00:00," + today + " 18:00:00", asked());
    }

    @Test
    public void thePickedDateAsksForThatWholeDay() {
        common.onEventhistoricalRoute(route);
        int asks = bridge.emitted.size();
        a.layoutDate.performClick();
        // Cancel removes the picker without sending a request.
        a.findViewById(R.id.iv_cancel).performClick();
        assertNull(a.findViewById(R.id.timepicker));
        a.layoutDate.performClick();
        View year = ((ViewGroup) a.findViewById(R.id.timepicker)).getChildAt(0);
        // A long downward drag moves the year wheel back, and the test expects it to settle on
        // 2014.
        year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10000, 0));
        // Turning the wheel sends nothing. Only finish sends the request and closes the picker.
        assertEquals(asks, bridge.emitted.size());
        a.findViewById(R.id.tv_finish).performClick();
        String day = a.txtDate.getText().toString();
        assertTrue(day, day.startsWith("2014-"));
        assertEquals("T-001,U-001," + day + " 00:00:00," + day + " 23:59:59", asked());
        assertNull(a.findViewById(R.id.timepicker));
    }

    @Test
    public void aNewAnswerStopsPlaybackAndLeavesNothingOfTheOldTrack() throws Exception {
        common.onEventhistoricalRoute(route);
        a.txtFast.performClick();
        a.imgPlay.performClick();
        Thread.sleep(3000); // the marker reaches the last point while its moves wait for the main looper
        // A fresh answer, even with one point, stops playback in progress.
        common.onEventhistoricalRoute("[" + point("09:00:00", "114.30,30.59") + "]");
        idle();
        assertFalse(a.isPlaying);
        // An empty-string answer clears the list, so play then does not start.
        common.onEventhistoricalRoute("\"\"");
        assertTrue(a.list.isEmpty());
        a.imgPlay.performClick();
        assertFalse(a.isPlaying);
    }

    @Test
    public void anAnswerWithoutATrackSaysSo() {
        common.onEventhistoricalRoute("\"\"");
        assertEquals(NO_TRACK, ShadowToast.getTextOfLatestToast());
        // Reset so that the second check cannot pass on the first toast.
        ShadowToast.reset();
        common.onEventhistoricalRoute("[" + point("08:00:00", "114.30,30.59") + "]");
        assertEquals(NO_TRACK, ShadowToast.getTextOfLatestToast());
    }
}
