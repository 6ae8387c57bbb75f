/*
 * Drives Lottie animation views. One method shows a view, plays it and hides it again when
 * playback ends. The other hides an image mask, builds a new 26dp animation at the top center of a
 * RelativeLayout, and re-anchors an error text below it. Both log playback exceptions instead of
 * throwing them.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

import android.animation.Animator;
import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import lib.log.Logger;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

public class LottieUtils
{

    public static void playAndHide(RectF activeRegion, final LottieAnimationView view) {
        if (activeRegion == null) {
            // A null region skips everything, so the view's visibility is left unchanged.
            return;
        }

        view.addAnimatorListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Logger.debug("LottieAnimationView: onAnimationEnd");
                        // The listener removes itself so repeated calls don't pile up listeners on
                        // the same view.
                        view.removeAnimatorListener(this);
                        // INVISIBLE keeps the view's layout space, so the views around it don't
                        // shift.
                        view.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }
        );

        // Made visible before playback starts so the first frames are seen.
        view.setVisibility(View.VISIBLE);

        try {
            view.playAnimation();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void replaceWithLottieAnimation(
            Context context,
            RelativeLayout container,
            ImageView topViewMask,
            TextView textReportError
    ) {
        topViewMask.setVisibility(View.GONE);
        LottieAnimationView animationView = new LottieAnimationView(context);
        // A fixed id is needed because the error text is positioned BELOW this view by referring
        // to its id.
        animationView.setId(303030);
        animationView.setAnimation(R.raw.v_lottie_anim);

        final float scale = context.getResources().getDisplayMetrics().density;
        // Converts 26dp to pixels and rounds by adding 0.5 before the cast; at density 3.0, 26 * 3
        // + 0.5 = 78.5, which becomes 78 px.
        int pixels = (int) (26 * scale + 0.5f);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(pixels, pixels);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        animationView.setLayoutParams(layoutParams);
        container.addView(animationView);

        layoutParams =
                (RelativeLayout.LayoutParams) textReportError.getLayoutParams();
        // Any earlier BELOW anchor is cleared first and then replaced by the new animation's id.
        layoutParams.removeRule(RelativeLayout.BELOW);
        layoutParams.addRule(RelativeLayout.BELOW, animationView.getId());

        try {
            animationView.playAnimation();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

}
