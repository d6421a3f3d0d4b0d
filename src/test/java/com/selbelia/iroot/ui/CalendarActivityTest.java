package com.selbelia.iroot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.selbelia.iroot.CommonModule;
import com.selbelia.iroot.JsBridge;
import com.selbelia.iroot.MainActivity;
import com.selbelia.iroot.R;
import com.selbelia.iroot.ScrollType;
import com.selbelia.iroot.adapter.DateAdapter;
import com.selbelia.iroot.bean.DateEntity;
import com.selbelia.iroot.view.MyRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    /**
     * ScrollType values this test instance receives from EventBus during flingDirections.
     */
    private final List<Integer> flings = new ArrayList<>();

    @Test
    public void picksADateFromDayPlayback() throws Exception {
        SoLoader.setInTestMode();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        JsBridge bridge = new JsBridge(home.get());
        CommonModule common = bridge.module(CommonModule.class);
        bridge.js = (event, data) -> {
            if ("EventtraceDays".equals(event)) {
                JsBridge.later(() -> common.onEventtraceDays(days((String) data)));
            }
        };
        // onShowMap starts TraceBackActivity, which the next line picks up from MainActivity's
        // started intents.
        common.onShowMap("D-001", "T-001", "挖掘机 01", "C-1", "U-001");
        // Pausing the screen underneath before the next one is set up follows the order a real
        // activity switch uses.
        home.pause();
        ActivityController<TraceBackActivity> back = Robolectric.buildActivity(TraceBackActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        back.get().findViewById(R.id.txtTime).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(back.get()).getNextStartedActivityForResult();
        // Tapping the time opens the calendar for result with request code 1001.
        assertEquals(1001, opened.requestCode);
        back.pause();
        ActivityController<CalendarActivity> cal = Robolectric.buildActivity(CalendarActivity.class, opened.intent).setup();
        CalendarActivity s = cal.get();
        idle();

        LocalDate today = LocalDate.now();
        YearMonth cur = YearMonth.from(today), prev = cur.minusMonths(1);
        assertEquals(month(cur), text(s, R.id.txtDate));
        // Blank leading cells number the 1st's weekday minus one, with Monday as 1; a month
        // starting on Wednesday (3) gets 2 blanks, all of type 1.
        assertEquals(cur.atDay(1).getDayOfWeek().getValue() - 1, s.empty);
        for (int i = 0; i < s.empty; i++) {
            assertEquals(1, s.list.get(i).getType());
        }
        // Day 1 is odd, so the generated answer gives it a trace and the "●" mark; day 2 has none
        // and its description stays empty.
        assertEquals("1", cell(s, 1, R.id.tv_date));
        assertEquals("●", cell(s, 1, R.id.tv_desc));
        assertEquals("", cell(s, 2, R.id.tv_desc));
        // Before any click, the summary shows today's mileage field ("yyyy-MM/d") and txtTips
        // shows msg2 from the answer.
        assertEquals(cur + "/" + today.getDayOfMonth(), text(s, R.id.txtContent1));
        assertEquals("本月", text(s, R.id.txtTips));

        // The cell at position empty is day 1, so after the click the summary shows day 1's
        // mileage, consumption and work time.
        s.recyclerView.findViewHolderForAdapterPosition(s.empty).itemView.performClick();
        idle();
        assertEquals(cur + "/1", text(s, R.id.txtContent1));
        assertEquals("c1", text(s, R.id.txtContent2));
        assertEquals("w1", text(s, R.id.txtContent3));

        // Moving back a month sends a new request and selects day 1 of that month.
        s.imgLeftMove.performClick();
        idle();
        assertEquals(month(prev), text(s, R.id.txtDate));
        assertEquals(prev + "/1", text(s, R.id.txtContent1));
        // A right-to-left swipe moves forward a month; the second swipe stays on the current
        // month, so the calendar does not go past it.
        swipe(s.recyclerView, 400, 100, 100);
        idle();
        assertEquals(month(cur), text(s, R.id.txtDate));
        swipe(s.recyclerView, 400, 100, 100);
        idle();
        assertEquals(month(cur), text(s, R.id.txtDate));
        swipe(s.recyclerView, 100, 400, 100);
        idle();
        assertEquals(month(prev), text(s, R.id.txtDate));
        s.imgRightMove.performClick();
        idle();
        assertEquals(month(cur), text(s, R.id.txtDate));
        // The right arrow is disabled on the current month.
        assertFalse(s.imgRightMove.isEnabled());

        s.findViewById(R.id.txtSelect).performClick();
        assertEquals(1001, shadowOf(s).getResultCode());
        Intent result = shadowOf(s).getResultIntent();
        // The result carries the selected day as yyyy-MM-dd.
        assertEquals(cur + "-01", result.getStringExtra("selectDate"));
        close(cal, back);
        // Delivering the result updates txtTime and emits device id, trace id, then the day's
        // start and end times, all comma-joined.
        shadowOf(back.get()).receiveResult(opened.intent, 1001, result);
        assertEquals(cur + "-01", text(back.get(), R.id.txtTime));
        Object[] last = bridge.emitted.get(bridge.emitted.size() - 1);
        assertEquals("D-001,T-001," + cur + "-01 00:00:00," + cur + "-01 23:59:59", last[1]);

        back.get().findViewById(R.id.txtTime).performClick();
        back.pause();
        ActivityController<CalendarActivity> cal2 = Robolectric.buildActivity(CalendarActivity.class,
                shadowOf(back.get()).getNextStartedActivity()).setup();
        // Browsing to another month and then pressing back still returns 1001, carrying the date
        // the calendar was opened with rather than the browsed month.
        cal2.get().imgLeftMove.performClick();
        cal2.get().imgBack.performClick();
        assertEquals(1001, shadowOf(cal2.get()).getResultCode());
        assertEquals(cur + "-01", shadowOf(cal2.get()).getResultIntent().getStringExtra("selectDate"));
        close(cal2, back);
        close(back, home);
        home.pause().stop().destroy();
    }

    @Test
    public void errorAnswerToastsAndClosesTheDialog() throws Exception {
        ActivityController<CalendarActivity> cal = open("2024-03-05");
        // Every request is answered with an error string; the toast shows a fixed prefix followed
        // by the text after "Error: ", and the loading dialog is dismissed.
        bridge.js = (event, data) -> JsBridge.later(() -> common.onEventtraceDays("RN-ERROR Error: 网络超时"));
        cal.get().imgLeftMove.performClick();
        idle();
        assertEquals("提示   网络超时", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        cal.pause().stop().destroy();
    }

    @Test
    public void arrowMovesOneMonthFromTheMonthEnd() throws Exception {
        // No idle() here, so these checks see only the immediate month change and never an answer.
        ActivityController<CalendarActivity> cal = open("2024-03-31");
        cal.get().imgLeftMove.performClick();
        assertEquals("2024年2月", text(cal.get(), R.id.txtDate));
        // Day 31 is clamped to the month's length: 29 in February 2024, a leap year.
        assertEquals("2024-02-29", cal.get().selectDate);
        cal.get().imgRightMove.performClick();
        cal.get().imgRightMove.performClick();
        // Two steps forward pass March and land on April, which clamps 31 to 30.
        assertEquals("2024-04-30", cal.get().selectDate);
        cal.get().imgLeftMove.performClick();
        cal.get().findViewById(R.id.txtSelect).performClick();
        // Stepping back to March restores 31, so the day comes from the opened date rather than
        // the last clamped one.
        assertEquals("2024-03-31", shadowOf(cal.get()).getResultIntent().getStringExtra("selectDate"));
        cal.pause().stop().destroy();
    }

    @Test
    public void flingDirections() {
        // A bare Activity is enough to host the view; no bridge is needed.
        MyRecyclerView view = new MyRecyclerView(Robolectric.buildActivity(Activity.class).setup().get());
        // This instance is registered so onFling records each ScrollType the view posts.
        EventBus.getDefault().register(this);
        swipe(view, 100, 400, 100);
        swipe(view, 400, 100, 100);
        swipe(view, 100, 200, 100);
        EventBus.getDefault().unregister(this);
        // A left-to-right swipe posts 1, right-to-left posts 2, and a 100-pixel move posts 0.
        assertEquals(Arrays.asList(1, 2, 0), flings);
    }

    @Subscribe
    public void onFling(ScrollType type) {
        flings.add(type.getType());
    }

    @Test
    public void dateCells() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Cells: a type-1 blank, a type-0 day, a selected type-4 day 3, and an unselected type-4
        // day 4.
        List<DateEntity> days = Arrays.asList(day(1, 0, false), day(0, 20, false), day(4, 3, true), day(4, 4, false));
        List<String> clicked = new ArrayList<>();
        DateAdapter adapter = new DateAdapter(screen, days);
        adapter.setClickListener((day, pos) -> clicked.add(day + "@" + pos));
        RecyclerView rv = new RecyclerView(screen);
        rv.setLayoutManager(new LinearLayoutManager(screen));
        rv.setAdapter(adapter);
        screen.setContentView(rv);
        idle();
        for (int i = 0; i < days.size(); i++) {
            rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        // Only the type-4 cells report clicks, as "date@position".
        assertEquals(Arrays.asList("3@2", "4@3"), clicked);
        // Expected text colour per checked cell: light for type 0, red for the selected cell, dark
        // for the unselected type-4 cell.
        int[] colours = {R.color.light_text, R.color.red_text, R.color.dark_text};
        for (int i = 1; i < 4; i++) {
            View v = rv.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(screen.getResources().getColor(colours[i - 1]), ((TextView) v.findViewById(R.id.tv_date)).getCurrentTextColor());
            // Only the selected cell uses the light-red selected background; the others use the
            // unselected one.
            assertEquals(i == 2 ? R.drawable.state_light_red_selected : R.drawable.state_selected_un,
                    shadowOf(v.getBackground()).getCreatedFromResId());
        }
    }

    /**
     * Set by open() for the tests that start the calendar directly.
     */
    private JsBridge bridge;
    private CommonModule common;

    private ActivityController<CalendarActivity> open(String date) throws Exception {
        // The bridge is built with no current screen; the calendar opened next needs only the
        // bridge's modules.
        bridge = new JsBridge(null);
        common = bridge.module(CommonModule.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)
                .putExtra("selectDate", date).putExtra("deviceId", "D-001").putExtra("calcType", "tracePart");
        return Robolectric.buildActivity(CalendarActivity.class, intent).setup();
    }

    /** The top screen finishes and the one under it comes back, as ReactInstanceManager expects. */
    private static void close(ActivityController<?> top, ActivityController<?> under) {
        // The screen underneath resumes before the top one stops, the order a real finish uses.
        top.pause();
        under.resume();
        top.stop().destroy();
    }

    private static DateEntity day(int type, int date, boolean select) {
        DateEntity e = new DateEntity();
        e.setType(type);
        e.setDate(date);
        e.setDesc("");
        e.setSelect(select);
        return e;
    }

    /** The JS side's EventtraceDays answer for "yyyy-MM,deviceId": odd days have a trace. */
    private static String days(String request) {
        // The request begins with "yyyy-MM"; the device id after the comma is ignored.
        String ym = request.split(",")[0];
        StringBuilder json = new StringBuilder("{\"data\":{\"msg\":\"\",\"msg2\":\"本月\",\"datas\":[");
        // One entry per day of the month; a 31-day month gives 31 entries, the odd days with
        // haveTrace true, mileage "yyyy-MM/d", consumption "cN" and work time "wN".
        for (int d = 1; d <= YearMonth.parse(ym).lengthOfMonth(); d++) {
            json.append(d > 1 ? "," : "").append(String.format("{\"bizdate\":\"%s-%02d\",\"haveTrace\":%b,"
                    + "\"mileage\":\"%s/%d\",\"consumption\":\"c%d\",\"workTime\":\"w%d\"}", ym, d, d % 2 == 1, ym, d, d, d));
        }
        return json.append("]}}").toString();
    }

    private static void swipe(View v, float fromX, float toX, float y) {
        // A DOWN, a MOVE at the midpoint and an UP at toX, 20 ms apart on the same row, form one
        // horizontal swipe.
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static String month(YearMonth m) {
        // Gives the calendar's month heading; for example, a March 2024 value gives "2024年3月".
        return m.getYear() + "年" + m.getMonthValue() + "月";
    }

    private static String cell(CalendarActivity s, int day, int id) {
        // Day d sits at adapter position empty + d - 1; with 2 blanks, day 1 is at position 2.
        View v = s.recyclerView.findViewHolderForAdapterPosition(s.empty + day - 1).itemView;
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs everything posted to the main looper, including answers posted through
        // JsBridge.later.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
