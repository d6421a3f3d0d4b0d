/*
 * Tests the day-playback screen as the home screen opens it. open replaces the JS side with a
 * lambda that stores the route request in asked and answers it later with the answer field. It
 * then builds TraceBackActivity from the intent that MainActivity started. Tests read the screen's
 * views directly and the seek bar's private fields through reflection. Because answer is read only
 * when the reply runs, reassigning it lets later requests get a different reply. close tears both
 * controllers down after each test.
 */
package com.selbelia.iroot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amap.api.maps.model.LatLng;
import com.contrarywind.view.WheelView;
import com.facebook.soloader.SoLoader;
import com.selbelia.iroot.CommonModule;
import com.selbelia.iroot.JsBridge;
import com.selbelia.iroot.MainActivity;
import com.selbelia.iroot.R;
import com.selbelia.iroot.bean.SectionBean;
import com.selbelia.iroot.utils.CoordConverUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TraceBackActivityTest {
    ActivityController<MainActivity> home;
    ActivityController<TraceBackActivity> back;
    /**
     * asked is the data of the latest route request. answer is what the next request receives.
     */
    String asked, answer;

    /** Day playback opened as the JS home screen opens it; its route request is answered with answer. */
    TraceBackActivity open(String answer) throws Exception {
        this.answer = answer;
        SoLoader.setInTestMode();
        home = Robolectric.buildActivity(MainActivity.class).setup();
        JsBridge bridge = new JsBridge(home.get());
        CommonModule common = bridge.module(CommonModule.class);
        bridge.js = (event, data) -> {
            if ("EventRoutePlus".equals(event)) {
                asked = (String) data;
                JsBridge.later(() -> common.onEventEventRoute(this.answer));
            }
        };
        common.onShowMap("D-001", "T-001", "挖掘机 01", "C-1", "U-001");
        back = Robolectric.buildActivity(TraceBackActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        // The route answer reaches whichever activity the bridge's context holds, so it must be
        // the playback screen.
        bridge.context.onHostResume(back.get());
        idle();
        return back.get();
    }

    static String route() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/data/route.json")), StandardCharsets.UTF_8);
    }

    @After
    public void close() {
        back.pause().stop().destroy();
        home.destroy();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds only fields declared on the object's own runtime class, not inherited ones, and skips
     * access checks.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static int icon(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    static void pickDay(TraceBackActivity s, String day) {
        s.txtTime.performClick();
        // Returns a result to the started date picker with request code 1001 and the day in
        // selectDate, as the picker would. Idling then runs the new request and its answer.
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivity(), 1001, new Intent().putExtra("selectDate", day));
        idle();
    }

    static void click(View v, int times) {
        for (int i = 0; i < times; i++) {
            v.performClick();
        }
    }

    @Test
    public void dayRouteShowsAndPlaysToTheEndPausingAtTheParkedPoint() throws Exception {
        TraceBackActivity s = open(route());
        String day = s.txtTime.getText().toString();
        // The request is the device id and the thing id, then the shown day's whole range from
        // 00:00:00 to 23:59:59.
        assertEquals("D-001,T-001," + day + " 00:00:00," + day + " 23:59:59", asked);
        assertEquals(7, s.routeDataList.size());
        // The fixture has seven records, and the marker starts on the first one after conversion
        // from WGS-84 to GCJ-02.
        assertEquals(CoordConverUtils.wgs84togcj02(114.3420, 30.5401), s.marker.getPosition());
        assertEquals("08:15 速度(km/h) 32.0 里程(km) 0.0 油耗(L) 0.0 1x", s.txtTitle1.getText() + " "
                + s.txtContent2.getText() + " " + s.txtTitle2.getText() + " " + s.txtContent3.getText() + " "
                + s.txtTitle3.getText() + " " + s.txtContent4.getText() + " " + s.txtTitle4.getText() + " " + s.txtSpeed.getText());
        // The seek bar's max and its section count both match the seven records, and the last
        // section ends at 7.
        List<SectionBean> sections = (List<SectionBean>) field(s.subsectionSeekBar, "sectionBeans");
        assertEquals(7, field(s.subsectionSeekBar, "max"));
        assertEquals(7, sections.size());
        // Sections 0, 3 and 4 carry the driving, stop_text and woring colours.
        assertEquals(s.getResources().getColor(R.color.driving), sections.get(0).getColor());
        assertEquals(s.getResources().getColor(R.color.stop_text), sections.get(3).getColor());
        assertEquals(s.getResources().getColor(R.color.woring), sections.get(4).getColor());
        assertEquals(7, sections.get(6).getEnd());

        // Stepping back at 1x stays at 1x. Eight advances from 1x end at 128x, and one step back
        // gives 64x.
        s.imgBackwards.performClick();
        assertEquals("1x", s.txtSpeed.getText().toString());
        click(s.imgAdvance, 8);
        assertEquals("128x", s.txtSpeed.getText().toString());
        s.imgBackwards.performClick();
        assertEquals("64x", s.txtSpeed.getText().toString());
        // Six enlarge clicks end at 20 and twenty reduce clicks end at 3, covering both ends of
        // the zoom range.
        click(s.imgEnlarge, 6);
        assertEquals(20, s.zoomSize);
        click(s.imgReduce, 20);
        assertEquals(3, s.zoomSize);

        long t0 = System.currentTimeMillis();
        // While playing, the icon turns to stop, the bottom panel hides, speed changes are refused
        // with a toast, and the spot list does not open.
        s.imgPlay.performClick();
        assertEquals(R.mipmap.icon_stop, icon(s.imgPlay));
        assertEquals(View.GONE, s.layoutBottom.getVisibility());
        assertEquals(View.VISIBLE, s.imgStop.getVisibility());
        s.imgAdvance.performClick();
        assertEquals("播放中不允许操作", ShadowToast.getTextOfLatestToast());
        assertEquals("64x", s.txtSpeed.getText().toString());
        s.txtSpot.performClick();
        assertNull(shadowOf(s).getNextStartedActivity());
        long longest = 0;
        // Each pass moves the looper clock 50 ms and sleeps 50 ms of real time, for up to 200
        // passes or about 20 s. longest keeps the slowest single idle.
        for (int i = 0; i < 200 && !s.isFinish; i++) {
            long t = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            longest = Math.max(longest, System.currentTimeMillis() - t);
            Thread.sleep(50);
        }
        assertTrue(s.isFinish);
        // the overlay takes 1 s at 64x; the parked record adds a 2 s stop that never holds the main thread
        assertTrue(System.currentTimeMillis() - t0 > 2000);
        assertTrue(longest < 1000);
        // The marker must end on the last record, within 1e-5 degrees after the same conversion.
        LatLng end = CoordConverUtils.wgs84togcj02(114.3702, 30.5612);
        assertEquals(end.latitude, s.marker.getPosition().latitude, 1e-5);
        assertEquals(end.longitude, s.marker.getPosition().longitude, 1e-5);
        assertEquals(R.mipmap.icon_play, icon(s.imgPlay));
        // After the end, the time label shows the last record's time and the private progress sits
        // at 7.
        assertEquals("08:55", s.txtTitle1.getText().toString());
        assertEquals(7, field(s.subsectionSeekBar, "progress"));
    }

    @Test
    public void panelHidesAndShowsAndTipsOpen() throws Exception {
        TraceBackActivity s = open(route());
        // The first toggle hides the bottom panel and the button row and shows imgStop; the second
        // restores them.
        s.layoutHideOrShow.performClick();
        assertEquals(View.GONE, s.layoutBottom.getVisibility());
        assertEquals(View.GONE, s.layoutButton.getVisibility());
        assertEquals(View.VISIBLE, s.imgStop.getVisibility());
        s.layoutHideOrShow.performClick();
        assertEquals(View.VISIBLE, s.layoutBottom.getVisibility());
        assertEquals(View.VISIBLE, s.layoutButton.getVisibility());
        assertEquals(View.GONE, s.imgStop.getVisibility());

        s.imgAbout.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DlgTraceTip);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void speedPickerSetsTheSpeedAndReplayStartsFromTheFirstPoint() throws Exception {
        TraceBackActivity s = open(route());
        s.txtSpeed.performClick();
        ViewGroup root = s.findViewById(R.id.activity_rootview);
        List<View> wheels = new ArrayList<>();
        ArrayList<View> submits = new ArrayList<>();
        // The confirm button is found by its text, because the wheel and button are added to the
        // root view rather than to a dialog.
        root.findViewsWithText(submits, s.getString(R.string.queding), View.FIND_VIEWS_WITH_TEXT);
        collect(root, WheelView.class, wheels);
        ((WheelView) wheels.get(0)).setCurrentItem(3);
        submits.get(0).performClick();
        assertEquals("8x", s.txtSpeed.getText().toString());
        wheels.clear();
        collect(root, WheelView.class, wheels);
        assertTrue(wheels.isEmpty());

        // The marker is moved off first, so that replay must visibly put it back on the first
        // record.
        s.marker.setPosition(new LatLng(30, 114));
        s.imgAgain.performClick();
        assertEquals(CoordConverUtils.wgs84togcj02(114.3420, 30.5401), s.marker.getPosition());
    }

    /**
     * Depth-first search that does not look inside a matched view.
     */
    static void collect(ViewGroup group, Class<?> type, List<View> found) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                found.add(child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, type, found);
            }
        }
    }

    @Test
    public void errorAnswerLeavesAnEmptyTrack() throws Exception {
        // An answer starting with "RN-ERROR Error: " becomes a toast of 提示, three spaces and the
        // rest, and no marker is created.
        TraceBackActivity s = open("RN-ERROR Error: 网络异常");
        assertEquals("提示   网络异常", ShadowToast.getTextOfLatestToast());
        assertNull(s.marker);
        s.imgPlay.performClick();
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());

        // answer changes before each pick, so each day's request gets its own reply.
        answer = route();
        pickDay(s, "2026-02-27");
        assertEquals(7, s.routeDataList.size());
        // A failed reload keeps the picked date but clears the records and seek bar sections left
        // from the previous day.
        answer = "RN-ERROR Error: 设备离线";
        pickDay(s, "2026-03-01");
        assertEquals("提示   设备离线", ShadowToast.getTextOfLatestToast());
        assertEquals("2026-03-01", s.txtTime.getText().toString());
        assertTrue(s.routeDataList.isEmpty());
        assertTrue(((List<SectionBean>) field(s.subsectionSeekBar, "sectionBeans")).isEmpty());
        s.imgPlay.performClick();
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.icon_play, icon(s.imgPlay));
    }
}
