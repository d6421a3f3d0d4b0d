// Stand-in for Android-PickerView's TimePickerView (not served by any registry), written for this app:
// the app's layout with a wheel per setType column inside the range; returnData reports the chosen date.
package com.bigkoo.pickerview.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final TimePickerBuilder builder;
    private final Calendar startDate, endDate;
    private final int[] values = new int[6]; // the chosen date, field by field
    private final int[] mins = new int[6]; // the value of each wheel's first item
    private final WheelView[] wheels = new WheelView[6];
    private View clickView;

    public TimePickerView(TimePickerBuilder builder) {
        super(builder.context, null);
        this.builder = builder;
        startDate = builder.startDate != null ? builder.startDate : new GregorianCalendar(1900, 0, 1);
        endDate = builder.endDate != null ? builder.endDate : new GregorianCalendar(2100, 11, 31, 23, 59, 59);
        Calendar date = builder.date != null ? builder.date : Calendar.getInstance();
        for (int i = 0; i < 6; i++) {
            values[i] = date.get(FIELDS[i]);
        }
        // layoutRes and customListener must both be set, because they are used without a check;
        // Android-PickerView falls back to its own layout when no custom listener is given.
        View view = LayoutInflater.from(context).inflate(builder.layoutRes, rootView, false);
        builder.customListener.customLayout(view);
        LinearLayout box = view.findViewById(context.getResources()
                .getIdentifier("timepicker", "id", context.getPackageName()));
        box.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < 6; i++) {
            if (!builder.type[i]) {
                continue;
            }
            final int column = i;
            wheels[i] = new WheelView(context);
            wheels[i].setCyclic(false);
            wheels[i].setDividerColor(builder.dividerColor);
            wheels[i].setLabel(builder.labels[i]);
            wheels[i].setOnItemSelectedListener(index -> {
                values[column] = mins[column] + index;
                refresh();
            });
            box.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        refresh();
        setContent(view);
    }

    /** Keeps each field inside the range given the fields above it, and fills the wheels. */
    private void refresh() {
        Calendar c = Calendar.getInstance();
        c.clear();
        boolean atStart = true, atEnd = true;
        for (int i = 0; i < 6; i++) {
            int min = atStart ? startDate.get(FIELDS[i]) : c.getActualMinimum(FIELDS[i]);
            int max = atEnd ? endDate.get(FIELDS[i]) : c.getActualMaximum(FIELDS[i]);
            values[i] = Math.max(min, Math.min(max, values[i]));
            c.set(FIELDS[i], values[i]);
            atStart &= values[i] == min;
            atEnd &= values[i] == max;
            mins[i] = min;
            if (wheels[i] != null) {
                List<Integer> items = new ArrayList<>();
                for (int v = min; v <= max; v++) {
                    items.add(FIELDS[i] == Calendar.MONTH ? v + 1 : v);
                }
                wheels[i].setAdapter(new ArrayWheelAdapter<>(items));
                wheels[i].setCurrentItem(values[i] - min);
            }
        }
    }

    /** Reports the chosen date to the OnTimeSelectListener. */
    public void returnData() {
        Calendar c = Calendar.getInstance();
        c.clear();
        for (int i = 0; i < 6; i++) {
            c.set(FIELDS[i], values[i]);
        }
        builder.timeSelectListener.onTimeSelect(c.getTime(), clickView);
    }

    public void show(View v) {
        clickView = v;
        show();
    }
}
