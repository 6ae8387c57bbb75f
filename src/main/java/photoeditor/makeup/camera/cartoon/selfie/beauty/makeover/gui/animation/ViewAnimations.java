/*
 * Static helpers that fade, show or hide a view using view animations. fadeOut and fadeIn go
 * through animateAlpha with a 200 ms duration, and fadeOut hides the view once its fade ends. The
 * two show methods give ViewAnimator a mode number, a duration and an interpolator, then start it.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ViewAnimator;

public class ViewAnimations {
  public static void fadeOut(final View view) {
    fadeOutWithDuration(view, 200);
  }

  /**
   * Mirror of fadeOut: the view is made visible and fades in over 200 ms.
   */
  public static void fadeIn(final View view) {
    view.setVisibility(View.VISIBLE);
    animateAlpha(view, 200, 0f, 1f, null);
  }

  /**
   * Runs over 300 ms with an overshoot interpolator, so the motion passes its end value before
   * settling back.
   */
  public static void showWithOvershoot(final View view) {
    ViewAnimator animator = new ViewAnimator(view, 11);
    animator.setDuration(300);
    animator.setInterpolator(new OvershootInterpolator());
    animator.setFillAfter(true);

    animator.start();
  }

  /**
   * Runs over 200 ms with an anticipate interpolator, which first moves backward before going
   * forward.
   */
  public static void showWithAnticipate(final View view) {
    ViewAnimator animator = new ViewAnimator(view, 12);
    animator.setDuration(200);
    animator.setInterpolator(new AnticipateInterpolator());
    animator.setFillAfter(true);

    animator.start();
  }

  public static void fadeOutWithDuration(final View view, int aDurationMs) {
    // A view that is already invisible or gone is left untouched, so no fade plays and no listener
    // fires.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    animateAlpha(view, aDurationMs, 1f, 0f, new Animation.AnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        // Setting GONE in the end callback keeps the view hidden, since this alpha animation does
        // not fill after and the view would otherwise be drawn at full alpha again.
        view.setClickable(false);
        view.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationStart(Animation animation) {
      }
    });
  }

  public static void animateAlpha(View view
      , int aDurationMs, float aFromAlpha, float aToAlpha, Animation.AnimationListener aAnimationListener) {
    // Every fade makes the view non-clickable first, when fading in as well as out.
    view.setClickable(false);
    AlphaAnimation fadeOutAnimationAlpha = new AlphaAnimation(aFromAlpha, aToAlpha);
    fadeOutAnimationAlpha.setDuration(aDurationMs);
    // The listener may be null, which is what fadeIn passes.
    fadeOutAnimationAlpha.setAnimationListener(aAnimationListener);

    view.startAnimation(fadeOutAnimationAlpha);
  }
}
