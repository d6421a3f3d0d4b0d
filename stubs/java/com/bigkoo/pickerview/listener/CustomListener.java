// Stand-in for Android-PickerView's CustomListener (not served by any registry), written for this app.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Given the picker's inflated custom layout, to wire its buttons. */
public interface CustomListener {
    void customLayout(View v);
}
