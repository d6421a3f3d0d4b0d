// Stand-in for Android-PickerView's OnItemSelectedListener (not served by any registry), written for this app.
package com.contrarywind.listener;

/** Told by WheelView when a touch has changed its current item. */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
