// Stand-in for Android-PickerView's OptionsPickerView (not served by any registry), written for this app:
// title, cancel and submit over one wheel of options; submit reports the chosen index.
package com.bigkoo.pickerview.view;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.view.WheelView;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OptionsPickerBuilder builder;
    private final WheelView wheelView;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        super(builder.context, builder.decorView);
        this.builder = builder;
        // The wheel takes only the divider colour from the builder and draws at WheelView's own
        // text size and row count, unlike Android-PickerView.
        wheelView = new WheelView(context);
        wheelView.setCyclic(false);
        wheelView.setDividerColor(builder.dividerColor);
        int pad = (int) (15 * context.getResources().getDisplayMetrics().density);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = text(builder.cancelText, builder.cancelColor, 17, pad);
        cancel.setOnClickListener(v -> dismiss());
        TextView title = text(builder.titleText, builder.titleColor, builder.titleSize, pad);
        title.setGravity(Gravity.CENTER);
        TextView submit = text(builder.submitText, builder.submitColor, 17, pad);
        submit.setOnClickListener(v -> {
            builder.optionsSelectListener.onOptionsSelect(wheelView.getCurrentItem(), 0, 0, v);
            dismiss();
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xFFFFFFFF);
        panel.addView(bar);
        panel.addView(wheelView);
        setContent(panel);
    }

    private TextView text(String s, int color, int sp, int pad) {
        TextView t = new TextView(context);
        t.setText(s);
        t.setTextColor(color);
        t.setTextSize(sp);
        t.setPadding(pad, pad, pad, pad);
        return t;
    }

    public void setPicker(List<T> options) {
        wheelView.setAdapter(new ArrayWheelAdapter<>(options));
        wheelView.setCurrentItem(builder.selectOption);
    }
}
