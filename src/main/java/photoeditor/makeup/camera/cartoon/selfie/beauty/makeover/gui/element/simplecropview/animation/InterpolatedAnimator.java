/*
 * Drives a 0-to-1 ValueAnimator through the given interpolator and relays its lifecycle to an
 * AnimationCallback: start, each frame's progress, and end. It registers itself as both the
 * listener and the update listener, so every animator event lands in the methods below.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.simplecropview.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.animation.Interpolator;

/**
 * Animator to animate with needed Interpolator (use {@link android.animation.ValueAnimator} internally)
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class InterpolatedAnimator implements AnimationController, Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    private ValueAnimator animator;

    public InterpolatedAnimator(Interpolator interpolator) {
        animator = ValueAnimator.ofFloat(0, 1);
        animator.addListener(this);
        animator.addUpdateListener(this);
        animator.setInterpolator(interpolator);
    }

    @Override
    public void start(long duration) {
        // A negative duration falls back to 150 ms; zero passes through unchanged.
        if (duration >= 0) {
            animator.setDuration(duration);
        } else {
            animator.setDuration(150);
        }
        animator.start();
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    @Override
    public void onAnimationCancel(Animator animator) {
        listener.onEnd();
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        listener.onEnd();
    }

    @Override
    public void onAnimationStart(Animator animator) {
        listener.onStart();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Passes the interpolated fraction the animator used for the current frame.
        listener.onUpdate(valueAnimator.getAnimatedFraction());
    }

    @Override
    public void cancel() {
        animator.cancel();
    }

    /**
     * No-op default, so events that arrive before setListener go nowhere and need no null checks.
     */
    private AnimationCallback listener = new AnimationCallback() {

        @Override
        public void onStart() {
            // no default implementation
        }

        @Override
        public void onUpdate(float progress) {
            // no default implementation
        }

        @Override
        public void onEnd() {
            // no default implementation
        }
    };

    @Override
    public void setListener(AnimationCallback l) {
        // A null listener is ignored and the previous one is kept.
        if (l != null) {
            listener = l;
        }
    }
}
