// Stand-in for Android-PickerView's OnTimeSelectListener (not served by any registry), written for this app.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/** Told by TimePickerView.returnData: the chosen date and the view the picker was shown for. */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
