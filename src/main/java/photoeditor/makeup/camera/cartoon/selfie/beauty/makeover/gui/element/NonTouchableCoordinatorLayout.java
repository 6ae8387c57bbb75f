/*
 * Forwards every touch to its children, while the layout itself neither intercepts nor consumes
 * one. Finger sizes are reported from dispatchTouchEvent before the children see the event. A
 * listener set mid-gesture is first called on the next gesture.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.ValueListener;

/**
 * A coordinator layout that takes no touch for itself: every touch goes on to its children. On each
 * first finger down it reports the finger's size (the touch's major axis, in pixels) when the screen
 * measures one.
 */
public class NonTouchableCoordinatorLayout extends CoordinatorLayout {
    private ValueListener fingerSizeListener;

    public NonTouchableCoordinatorLayout(Context context) {
        super(context);
    }

    public NonTouchableCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFingerSizeCaughtListener(ValueListener listener) {
        this.fingerSizeListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN counts, so extra fingers (ACTION_POINTER_DOWN) and moves never report.
        // A touch major of 0 means the screen gave no size, and it is skipped.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && fingerSizeListener != null
                && event.getTouchMajor() > 0) {
            fingerSizeListener.onValueChanged(event.getTouchMajor());
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepting keeps whole gestures, moves included, with the child that took the
        // down event.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch no child handled is not consumed here, so it passes back to this layout's
        // parent.
        return false;
    }
}
