// Stand-in for warkiz IndicatorSeekBar's com.warkiz.widget.OnSeekChangeListener (the library is not served).
package com.warkiz.widget;

public interface OnSeekChangeListener {
    /** Each progress change, by the user or by code (fromUser tells which). */
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
