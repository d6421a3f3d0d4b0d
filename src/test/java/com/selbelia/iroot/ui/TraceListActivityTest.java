/*
 * Tests the point list opened from playback. The JS lambda answers each history request later with
 * reply[0]. Rows show the time and a looked-up address, and row 11 reads -- until it is scrolled
 * to. A second test delivers the answer while the screen is stopped.
 */
package com.selbelia.iroot.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.selbelia.iroot.JsBridge;
import com.selbelia.iroot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TraceListActivityTest extends TraceScreens {

    @Test
    public void pointsShowTimeAndAddressOrNoData() throws Exception {
        TraceBackActivity back = openBack();
        StringBuilder points = new StringBuilder("[");
        for (int i = 0; i < 12; i++) {
            // Rows 1 and 11 get other coordinates than the rest, so their addresses can be told
            // apart. Times run from 08:10 to 08:21.
            String at = i == 1 ? BJ : i == 11 ? GZ : JH;
            points.append(i > 0 ? "," : "").append("{\"time\":\"2026-12-17 08:").append(10 + i)
                    .append(":00\",\"array\":[{\"proValue\":\"").append(at).append("\"}]}");
        }
        // A one-element array lets the lambda see a later reassignment, since a lambda can capture
        // only effectively final locals.
        String[] reply = {points + "]"};
        bridge.js = (event, data) -> {
            if ("EventhistoricalRoute".equals(event)) JsBridge.later(() -> common.onEventhistoricalRoute(reply[0]));
        };
        TraceListActivity list = follow(back, back.findViewById(R.id.txtSpot), TraceListActivity.class);
        String day = back.txtTime.getText().toString();
        assertEquals("T-001,U-001," + day + " 00:00:00," + day + " 23:59:59", lastEmitted("EventhistoricalRoute"));
        until(() -> "湖北省武汉市江汉区".equals(list.listAddress.get(0).get("address"))
                && "北京市东城区".equals(list.listAddress.get(1).get("address")));
        View first = row(list.recyclerView, 0);
        assertEquals("时间：2026-12-17 08:10:00", text(first, R.id.txtTime));
        assertEquals("位置：湖北省武汉市江汉区", text(first, R.id.txtAddress));
        String[] clicked = {null};
        // The listener receives latitude, longitude and position, so the first row gives
        // 30.601,114.27,0.
        list.traceListAdapter.setClickListener((lat, lon, pos) -> clicked[0] = lat + "," + lon + "," + pos);
        first.performClick();
        assertEquals("30.601,114.27,0", clicked[0]);
        assertEquals("--", list.listAddress.get(11).get("address"));
        scrollTo(list.recyclerView, 11);
        until(() -> "广东省广州市天河区".equals(list.listAddress.get(11).get("address")));
        assertEquals(View.GONE, list.imgNoData.getVisibility());

        // An empty array answer shows the no-data image and leaves the adapter empty.
        reply[0] = "[]";
        TraceListActivity empty = follow(back, back.findViewById(R.id.txtSpot), TraceListActivity.class);
        assertEquals(View.VISIBLE, empty.imgNoData.getVisibility());
        assertEquals(0, empty.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void aResultThatComesWhileAwayShowsOnReturn() throws Exception {
        TraceBackActivity back = openBack();
        TraceListActivity list = follow(back, back.findViewById(R.id.txtSpot), TraceListActivity.class);
        // The newest opened controller is paused and stopped, the answer arrives, and on resume
        // the single point must be there.
        ActivityController<?> away = opened.get(opened.size() - 1).pause().stop();
        common.onEventhistoricalRoute("[{\"time\":\"2026-12-17 08:10:00\",\"array\":[{\"proValue\":\"" + JH + "\"}]}]");
        away.start().resume();
        assertEquals(1, list.listAddress.size());
        assertEquals(View.GONE, list.imgNoData.getVisibility());
    }
}
