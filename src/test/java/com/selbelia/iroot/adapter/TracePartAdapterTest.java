/*
 * Binds rows with different numbers of params and statuses to one recycled TracePartAdapter
 * holder, checking after each bind that the row's slots, separators and end-address line are shown
 * or hidden to match. The last row bound decides which position the click listener receives.
 */
package com.selbelia.iroot.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selbelia.iroot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TracePartAdapterTest {

    /**
     * Counts how many of the given views are VISIBLE; GONE and INVISIBLE both count as hidden.
     */
    static int visible(View row, int... ids) {
        int n = 0;
        for (int id : ids) n += row.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        return n;
    }

    @Test
    public void slotsFollowParamCountOnARecycledRow() {
        Context app = RuntimeEnvironment.getApplication();
        List<Map<String, Object>> rows = new ArrayList<>();
        TracePartAdapter adapter = new TracePartAdapter(app, rows);
        // One holder is reused for every row, so each bind must reset any slot a larger earlier
        // row had shown.
        TracePartAdapter.Holder holder = adapter.createViewHolder(new FrameLayout(app), 0);
        View v = holder.itemView;
        // The order mixes growing and shrinking counts; for example, 4 followed by 1 must hide
        // three slots again.
        for (int n : new int[]{4, 1, 3, 0, 2, 5}) {
            Map<String, Object> row = new HashMap<>();
            // Even counts get status "1", which shows txtEndAddress; odd counts get "5", which
            // hides it.
            row.put("status", n % 2 == 0 ? "1" : "5");
            List<Map<String, Object>> params = new ArrayList<>();
            for (int i = 0; i < n; i++) params.add(Collections.singletonMap("value", "v" + i));
            row.put("params", params);
            rows.add(row);
            adapter.bindViewHolder(holder, rows.size() - 1);
            // At most four slots are shown, with one fewer separator; a row with 5 params shows 4
            // slots and 3 separators.
            int shown = Math.min(n, 4);
            assertEquals(n > 0 ? View.VISIBLE : View.GONE, v.findViewById(R.id.layoutWork).getVisibility());
            if (n > 0) {
                assertEquals(shown, visible(v, R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4));
                assertEquals(shown - 1, visible(v, R.id.view1, R.id.view2, R.id.view3));
            }
            assertEquals(n % 2 == 0 ? View.VISIBLE : View.GONE, v.findViewById(R.id.txtEndAddress).getVisibility());
        }
        // The last row has five params, and the fourth slot shows its fourth value "v3"; "v4" is
        // not displayed.
        assertEquals("v3", ((TextView) v.findViewById(R.id.txtContent4)).getText().toString());
        List<Integer> clicked = new ArrayList<>();
        adapter.setClickListener((status, pos) -> clicked.add(pos));
        // A second adapter's listener is never called, because only the adapter that bound the
        // holder handles its click.
        new TracePartAdapter(app, rows).setClickListener((status, pos) -> clicked.add(-1));
        v.performClick();
        // The click reports position 5, the row the holder was last bound to.
        assertEquals(Collections.singletonList(5), clicked);
    }
}
