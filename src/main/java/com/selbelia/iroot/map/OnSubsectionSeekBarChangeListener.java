package com.selbelia.iroot.map;

import android.view.View;

/**
 * Progress listener of SubsectionSeekBar; fromUser is true when a touch moved the thumb.
 */
public interface OnSubsectionSeekBarChangeListener {
    void onProgressChanged(View v, int progress, boolean fromUser);
}
