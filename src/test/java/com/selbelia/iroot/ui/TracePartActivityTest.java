/*
 * Tests the segment list opened from playback. openPart sets a six-segment reply and a lambda that
 * answers segment requests with partReply and day-mileage requests with two days of the month
 * asked, then follows the button to the screen. Tests cover address lookups, the day strip and its
 * mileage dots, the tap rate limit, and which segments open playback.
 */
package com.selbelia.iroot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.selbelia.iroot.JsBridge;
import com.selbelia.iroot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TracePartActivityTest extends TraceScreens {
    String partReply;

    static String seg(int status, String from, String to) {
        // Times and duration are fixed. from and to are lon,lat pairs split into start and end
        // fields, so 114.3,30.5 becomes "startLon":114.3,"startLat":30.5.
        return "{\"status\":\"" + status + "\",\"startTime\":\"2026-12-17 08:15:30\",\"endTime\":\"2026-12-17 08:40:00\","
                + "\"duration\":25,\"startLon\":" + from.replace(",", ",\"startLat\":")
                + ",\"endLon\":" + to.replace(",", ",\"endLat\":") + ",\"params\":[]}";
    }

    TracePartActivity openPart() throws Exception {
        TraceBackActivity back = openBack();
        // Status 1 segments are rows 0 and 5, and status 5 segments are rows 1 to 4.
        partReply = "{\"data\":[" + seg(1, JH, SH) + "," + seg(5, BJ, BJ) + "," + seg(5, JH, JH) + ","
                + seg(5, JH, JH) + "," + seg(5, JH, JH) + "," + seg(1, GZ, SH) + "]}";
        bridge.js = (event, data) -> {
            // The first seven characters of the data give the year and month, so 2026-12-17,D-001
            // gives 2026-12, and the mileage answer matches the month asked.
            String ym = String.valueOf(data).substring(0, 7);
            if ("EventTracePart".equals(event)) JsBridge.later(() -> common.onEventTracePart(partReply));
            // Day 01 has mileage 0 and day 02 has 12.5, which sets the dot in each calendar cell.
            if ("EventtraceDays".equals(event)) JsBridge.later(() -> common.onEventtraceDays("{\"data\":{\"datas\":["
                    + "{\"bizdate\":\"" + ym + "-01\",\"mileage\":0},{\"bizdate\":\"" + ym + "-02\",\"mileage\":12.5}]}}"));
        };
        return follow(back, back.findViewById(R.id.txtTracePart), TracePartActivity.class);
    }

    @Test
    public void segmentsFillWithAddressesAndDaysAskAgain() throws Exception {
        TracePartActivity part = openPart();
        String day = part.strCurDate;
        assertEquals(day + ",D-001", lastEmitted("EventTracePart"));
        until(() -> "上海市黄浦区".equals(part.list.get(0).get("addressEnd")) && "北京市东城区".equals(part.list.get(1).get("address")));
        assertEquals("起点：湖北省武汉市江汉区", text(row(part.recyclerView, 0), R.id.txtStartAddress));
        assertEquals("终点：上海市黄浦区", text(row(part.recyclerView, 0), R.id.txtEndAddress));
        // Row 5 has no address before it is scrolled into view.
        assertNull(part.list.get(5).get("address"));
        scrollTo(part.recyclerView, 5);
        until(() -> "广东省广州市天河区".equals(part.list.get(5).get("address")));

        View cell = row(part.calRecyclerView, 1);
        assertEquals(2, part.caleAdapter.getItemCount());
        assertEquals(View.INVISIBLE, row(part.calRecyclerView, 0).findViewById(R.id.txtPoint).getVisibility());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.txtPoint).getVisibility());
        Field lastClick = TracePartActivity.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // lastClickTime is static, so clearing it lets this tap pass the rate limit. The immediate
        // second tap is refused.
        lastClick.setLong(null, 0);
        partReply = "RN-ERROR Error: 网络异常";
        cell.performClick();
        // The tapped date keeps the year-month prefix, so 2026-12-17 gives 2026-12-02.
        String tapped = day.substring(0, 8) + "02";
        assertEquals(tapped + ",D-001", lastEmitted("EventTracePart"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("提示   网络异常", ShadowToast.getTextOfLatestToast());
        assertTrue(part.listCaleList.get(1).isSelect());
        // An error answer toasts but keeps the six old rows, and the tapped day stays selected.
        assertEquals(6, part.list.size());
        cell.performClick();
        assertEquals("您操作太快...", ShadowToast.getTextOfLatestToast());

        part.findViewById(R.id.imgRight).performClick();
        Intent cal = shadowOf(part).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), cal.getComponent().getClassName());
        assertEquals(tapped, cal.getStringExtra("selectDate"));
    }

    @Test
    public void addressesLookedUpForAnEarlierDayStayOutOfTheNewRows() throws Exception {
        TracePartActivity part = openPart();
        common.onEventTracePart(partReply);
        Thread.sleep(1000); // this day's lookups answer while the main looper waits
        regeo.stop();
        // Lookups started for the earlier day must not put an address into the new day's single
        // row.
        common.onEventTracePart("{\"data\":[" + seg(1, GZ, GZ) + "]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(part.list.get(0).get("address"));
    }

    @Test
    public void drivingSegmentPlaysBack() throws Exception {
        TracePartActivity part = openPart();
        // Row 1 has status 5 and opens nothing. Row 0 has status 1, opens playback for its times
        // and finishes this screen.
        row(part.recyclerView, 1).performClick();
        assertNull(shadowOf(part).getNextStartedActivity());
        TraceBackActivity seg = follow(part, row(part.recyclerView, 0), TraceBackActivity.class);
        assertTrue(part.isFinishing());
        assertEquals("0", seg.getIntent().getStringExtra("type"));
        assertEquals("D-001,T-001,2026-12-17 08:15:30,2026-12-17 08:40:00", lastEmitted("EventRoutePlus"));
        assertEquals("08:15", seg.txtStartTime.getText().toString());
        assertEquals("08:40", seg.txtEndTime.getText().toString());
        assertEquals(View.VISIBLE, seg.imgRight.getVisibility());
        seg.imgRight.performClick();
        Intent detail = shadowOf(seg).getNextStartedActivity();
        assertEquals(TraceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("U-001", detail.getStringExtra("deviceUuid"));
    }
}
