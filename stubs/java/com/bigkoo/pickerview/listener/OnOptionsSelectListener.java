// Stand-in for Android-PickerView's OnOptionsSelectListener (not served by any registry), written for this app.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Told by OptionsPickerView on submit: the chosen index (one column, so option2 and options3 are 0). */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int option2, int options3, View v);
}
