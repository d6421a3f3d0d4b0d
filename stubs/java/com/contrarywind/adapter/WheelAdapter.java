// Stand-in for Android-PickerView's WheelAdapter (not served by any registry), written for this app.
package com.contrarywind.adapter;

/** The items a WheelView shows. */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
