/*
 * Turns the standard seek bar vertical. It swaps width and height when measuring and resizing,
 * rotates the canvas before drawing, and computes progress from the touch Y coordinate so the top
 * end is the maximum. The change listener is kept here instead of being handed to the superclass,
 * so onTouchEvent and setProgressAndThumb are the paths that call it. lastProgress suppresses
 * repeated onProgressChanged calls for an unchanged value.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {
    private SeekBar.OnSeekBarChangeListener changeListener;
    /**
     * Last value sent to onProgressChanged. It starts at 0, so setting 0 first reports nothing.
     */
    private int lastProgress = 0;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public VerticalSeekBar(Context context, AttributeSet attributeSet, int n) {
        super(context, attributeSet, n);
    }

    public synchronized int getMaximum() {
        return this.getMax();
    }

    /**
     * Measures with the height spec as the width and vice versa, then swaps the result, so the
     * superclass's long horizontal axis becomes the view's height.
     */
    protected synchronized void onMeasure(int n, int n2) {
        super.onMeasure(n2, n);
        this.setMeasuredDimension(this.getMeasuredHeight(), this.getMeasuredWidth());
    }

    protected void onDraw(Canvas canvas) {
        // Rotating by -90 degrees and shifting by the height puts the track's start at the bottom
        // and its end at the top, matching the touch mapping below.
        canvas.rotate(-90.0f);
        canvas.translate(-this.getHeight(), 0.0f);
        super.onDraw(canvas);
    }

    protected void onSizeChanged(int n, int n2, int n3, int n4) {
        // Gives the superclass swapped sizes so it lays out the track along the view's height.
        super.onSizeChanged(n2, n, n4, n3);
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!this.isEnabled()) {
            return false;
        }
        // Actions follow the MotionEvent codes: 0 down, 1 up, 2 move, 3 cancel. Any other action
        // is ignored but still consumed by returning true.
        int n = motionEvent.getAction();
        if (n != 0) {
            if (n != 1) {
                if (n != 3) {
                    if (n == 2) {
                        super.onTouchEvent(motionEvent);
                        // Inverts Y. With max 100 and height 400, Y 100 gives 100 - 25 = 75. A
                        // touch above the top gives more than max and one below the bottom gives
                        // less than 0; both are clamped next.
                        n = this.getMax() - (int)((float)this.getMax() * motionEvent.getY() / (float)this.getHeight());
                        int n3 = n;
                        if (n < 0) {
                            n3 = 0;
                        }
                        n = n3;
                        if (n3 > this.getMax()) {
                            n = this.getMax();
                        }
                        this.setProgress(n);
                        if (n != this.lastProgress) {
                            this.lastProgress = n;
                            this.changeListener.onProgressChanged(this, n, true);
                        }
                        // Re-runs the size handling with the current size so the superclass
                        // repositions the thumb for the new progress.
                        this.onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
                        this.setPressed(true);
                        this.setSelected(true);
                    }
                } else {
                    super.onTouchEvent(motionEvent);
                    this.setPressed(false);
                    this.setSelected(false);
                }
            } else {
                this.changeListener.onStopTrackingTouch(this);
                this.setPressed(false);
                this.setSelected(false);
            }
        } else {
            this.changeListener.onStartTrackingTouch(this);
            this.setPressed(true);
            this.setSelected(true);
        }
        return true;
    }

    public synchronized void setMaximum(int n) {
        this.setMax(n);
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        this.changeListener = onSeekBarChangeListener;
    }

    /**
     * Sets progress from code and moves the thumb. It reports the change with fromUser true, but
     * only when the value differs from lastProgress.
     */
    public synchronized void setProgressAndThumb(int n) {
        this.setProgress(n);
        this.onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
        if (n != this.lastProgress) {
            this.lastProgress = n;
            this.changeListener.onProgressChanged(this, n, true);
        }
    }
}
