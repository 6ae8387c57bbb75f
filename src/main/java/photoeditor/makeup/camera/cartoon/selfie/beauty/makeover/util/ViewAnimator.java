/*
 * Builds and runs simple show and hide animations for views. One part is a ScaleAnimation subclass
 * bound to a single view, which start() attaches to that view. The rest are static helpers that
 * either hand off to ViewAnimations or slide a view vertically by its own height.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.animation.ViewAnimations;

/**
 * A scale about the centre, bound to its view. Types 9 and 11 grow the view from nothing to full
 * size (show), types 10 and 12 shrink it to nothing (hide); the caller sets the interpolator.
 */
public class ViewAnimator extends ScaleAnimation {
    /**
     * The view that start() runs this animation on.
     */
    private final View view;

    public ViewAnimator(View view, int type) {
        // from(type) is the start scale and 1 - from(type) is the end scale. Any type other than 9
        // or 11, not only 10 and 12, starts at 1 and shrinks to 0.
        super(from(type), 1f - from(type), from(type), 1f - from(type),
                RELATIVE_TO_SELF, 0.5f, RELATIVE_TO_SELF, 0.5f);
        this.view = view;
    }

    private static float from(int type) {
        return type == 9 || type == 11 ? 0f : 1f;
    }

    @Override
    public void start() {
        // startAnimation hands this animation to the view, which then runs it on its next draws.
        view.startAnimation(this);
    }

    /**
     * ViewAnimations.showWithOvershoot for type 11, showWithAnticipate for type 12; each sets the interpolator
     * its name says, the one the callers pass.
     */
    public static void animate(View view, int type, Interpolator interpolator) {
        // Only type 11 picks the overshoot entry; every other type, not only 12, takes the
        // anticipate one.
        if (type == 11) {
            ViewAnimations.showWithOvershoot(view);
        } else {
            ViewAnimations.showWithAnticipate(view);
        }
    }

    public static void show(View view) {
        ViewAnimations.showWithOvershoot(view);
    }

    public static void hide(View view) {
        ViewAnimations.showWithAnticipate(view);
    }

    public static void hideAfter(View view, int durationMs) {
        ViewAnimations.fadeOutWithDuration(view, durationMs);
    }

    /**
     * Slides the view down by its height and leaves it there; it runs once the view is next drawn.
     */
    public static TranslateAnimation createHideAnimation(View view) {
        // The height is read at creation, so a view that has not been laid out yet has height 0
        // and the animation moves nothing.
        TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f, view.getHeight());
        animation.setDuration(300);
        // Fill-after keeps the view drawn at its slid-down offset once the 300 ms are over; only
        // the drawing moves, and the view's layout position stays where it was.
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Slides the view back up from below.
     */
    public static void showAnimated(View view) {
        // The slide starts one view height below and ends at the view's own place; starting it
        // replaces any filled animation that createHideAnimation left on the view.
        TranslateAnimation animation = new TranslateAnimation(0f, 0f, view.getHeight(), 0f);
        animation.setDuration(300);
        view.startAnimation(animation);
    }
}
