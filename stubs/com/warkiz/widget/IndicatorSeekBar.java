// Stand-in for warkiz com.warkiz.widget.IndicatorSeekBar (the library is not served): a plain SeekBar whose progress
// runs from min to max and whose changes go to an OnSeekChangeListener.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Extends SeekBar, so every SeekBar method works on it; the library's IndicatorSeekBar is a View
 * of its own.
 */
public class IndicatorSeekBar extends SeekBar {
    private OnSeekChangeListener seekChangeListener;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekChangeListener != null) seekChangeListener.onSeeking(new SeekParams(IndicatorSeekBar.this, progress, fromUser));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekChangeListener != null) seekChangeListener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekChangeListener != null) seekChangeListener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        seekChangeListener = listener;
    }

    /**
     * Rounds to a whole number, where the library keeps a float progress.
     */
    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }

    public void setMin(float min) {
        setMin(Math.round(min));
    }

    public void setMax(float max) {
        setMax(Math.round(max));
    }

    public void setThumbDrawable(Drawable thumb) {
        setThumb(thumb);
    }

    /** Look of the app's fork of the library (a tick mark at the centre); the plain SeekBar draws none. */
    public void setTickMarkInCenter(boolean inCenter) {
    }

    /** Look of the app's fork of the library (the fill starts at the centre); the plain SeekBar fills from the left. */
    public void setStartPointInCenter(boolean inCenter) {
    }
}
