/*
 * Dialog that shows a non-cyclic wheel of speed multipliers from 1x to 100x, built in onCreate and
 * starting on 50x. Turning the wheel shows the selected label in a toast. The OK and Cancel views
 * are routed to onClick, which switches on their view ids.
 */
package com.selbelia.iroot.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.selbelia.iroot.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 速度选择对话框
 */
public class DlgPickerSpeed extends Dialog implements View.OnClickListener {

    WheelView wheelView;
    OptionsPickerView optionsPickerView;
    List<Map<String, String>> list = new ArrayList<>();
    SimpleAdapter simpleAdapter;
    ListView listView;
    TextView txtOK,txtCancel;
    /**
     * Kept from the constructor for the divider color and the toasts used after onCreate.
     */
    Context context;

    public DlgPickerSpeed(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_picker_speed);
        wheelView = findViewById(R.id.wheelView);
        txtOK = findViewById(R.id.txtOK);
        txtCancel = findViewById(R.id.txtCancel);
        txtOK.setOnClickListener(this);
        txtCancel.setOnClickListener(this);
        wheelView.setCyclic(false);
        List<String> mOptionsItems = new ArrayList<>();
        // Labels are 'ix' for i from 1 to 100, so index k holds speed k + 1.
        for(int i=1;i<=100;i++){
            mOptionsItems.add(i+"x");
        }
        wheelView.setAdapter(new ArrayWheelAdapter(mOptionsItems));
        // Index 49 is the 50th label, '50x'.
        wheelView.setCurrentItem(49);
        wheelView.setDividerColor(context.getResources().getColor(R.color.gray));

        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The index maps into the same list given to the adapter, so the toast shows the
                // label under the divider.
                Toast.makeText(context,""+mOptionsItems.get(index),Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txtOK:
                break;
            case R.id.txtCancel:
                break;
        }
    }
}
