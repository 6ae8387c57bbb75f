/*
 * Shows a full-width dialog that steps through onboarding video pages in a ViewPager, with one dot
 * per page marking the current one. The continue button moves to the next page by faking a finger
 * swipe: an ObjectAnimator drives setMotionX from 0 to minus the pager width, and the animator
 * callbacks wrap those moves in synthetic down and up events sent to the pager. currentPage is
 * shared by the button, the page listener, the dots and markVideoWatched, which reports each page
 * once. Past the last page the button dismisses the dialog and calls onFinished.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.app.onboarding;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ActivityUtils;

public class OnboardingDialog extends Dialog implements Animator.AnimatorListener
{
    /**
     * Index of the shown page, and of its dot and videoWatched slot. The button raises it before
     * the swipe, and onPageSelected then sets it to the page the pager selects.
     */
    private int currentPage;
    /**
     * True from onAnimationStart to onAnimationEnd. It gates setMotionX and keeps a second drag
     * from starting.
     */
    private boolean animating;
    private Context context;
    private OnboardingListener listener;
    private ViewPager viewPager;
    /**
     * X of the synthetic pointer, moved by the animator from 0 to minus the pager width.
     */
    private float dragX;
    /**
     * Down time shared by every event of one synthetic gesture.
     */
    private long dragStartTime;
    private List<ImageView> dots;
    /**
     * One flag per page, so each page is reported as watched at most once per dialog.
     */
    private boolean[] videoWatched;

    public OnboardingDialog(final Context context, final OnboardingListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onAnimationCancel(final Animator animator) {
    }

    @Override
    public void onAnimationEnd(final Animator animator) {
        // The up event is sent at the final dragX with the gesture's down time, letting the pager
        // settle on the next page.
        this.animating = false;
        final long uptimeMillis = SystemClock.uptimeMillis();
        this.injectTouch(1, this.dragStartTime, uptimeMillis);
    }

    @Override
    public void onAnimationRepeat(final Animator animator) {
    }

    @Override
    public void onAnimationStart(final Animator animator) {
        // dragX must be reset before the down event so the gesture starts at x 0. The same
        // timestamp becomes the down time for the later moves.
        this.dragX = 0.0f;
        this.animating = true;
        final long uptimeMillis = SystemClock.uptimeMillis();
        this.injectTouch(0, uptimeMillis, uptimeMillis);
        this.dragStartTime = uptimeMillis;
    }

    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final Window window = this.getWindow();
        // Without a window nothing is set up, including the pager and the button.
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setDimAmount(0.6f);
        this.requestWindowFeature(1);
        this.setContentView(R.layout.screen_onboarding);
        this.setCanceledOnTouchOutside(false);
        window.setWindowAnimations(R.style.DialogAnimation);
        window.setGravity(17);
        // Width is the display width in pixels; -1 is the match-parent height.
        window.setLayout((int)(this.context.getResources().getDisplayMetrics().widthPixels * 1.0f), -1);
        window.getDecorView().setSystemUiVisibility(3846);
        final OnboardingPagerAdapter viewPagerAdapter = new OnboardingPagerAdapter(this.context);
        this.viewPager = this.findViewById(R.id.viewpager_videos);
        this.viewPager.setAdapter(viewPagerAdapter);
        // The array must exist before markVideoWatched, which here records page 0 as seen.
        this.videoWatched = new boolean[viewPagerAdapter.getCount()];
        this.markVideoWatched();
        this.setCancelable(false);
        final int n = viewPagerAdapter.getCount();
        final LinearLayout linearLayout = this.findViewById(R.id.circles_container);
        linearLayout.removeAllViews();
        this.dots = new ArrayList<ImageView>();
        final Drawable drawable = this.context.getResources().getDrawable(R.drawable.circle_walk_through, this.context.getTheme());
        // Builds one dot per page with equal start and end margins. The adapter has three pages,
        // so the list is not empty when index 0 is read below.
        for (int i = 0; i < n; ++i) {
            final ImageView e = new ImageView(this.context);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
            final int margin = this.context.getResources().getDimensionPixelSize(R.dimen.horizontal_margin_between_circles);
            layoutParams.setMarginStart(margin);
            layoutParams.setMarginEnd(margin);
            e.setLayoutParams(layoutParams);
            e.setImageDrawable(drawable);
            linearLayout.addView(e);
            this.dots.add(e);
        }
        final Drawable drawable2 = this.context.getResources().getDrawable(R.drawable.circle_walk_through_current, this.context.getTheme());
        this.dots.get(0).setImageDrawable(drawable2);
        // Both a manual swipe and the synthetic drag end here, keeping currentPage, the dots and
        // the watched flags in step.
        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                OnboardingDialog.this.currentPage = position;
                OnboardingDialog.this.updateDots(drawable, drawable2);
                OnboardingDialog.this.markVideoWatched();
            }
        });
        this.findViewById(R.id.continue_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final ObjectAnimator ofFloat;
                // With three pages, from page 0 or 1 the raised index is below 3 and a drag
                // starts. From page 2 it reaches 3 and the dialog closes.
                final int currentPage = OnboardingDialog.this.currentPage + 1;
                OnboardingDialog.this.currentPage = currentPage;
                if (currentPage < n) {
                    OnboardingDialog.this.updateDots(drawable, drawable2);
                    if (OnboardingDialog.this.animating) {
                        return;
                    }
                    // The property name motionX makes the animator call setMotionX. For a width of
                    // 1080 the pointer moves from 0 to -1080 over 500 ms.
                    ofFloat = ObjectAnimator.ofFloat(OnboardingDialog.this, "motionX", new float[] { 0.0f, -OnboardingDialog.this.viewPager.getWidth() });
                    ofFloat.setInterpolator(new AccelerateDecelerateInterpolator());
                    ofFloat.addListener(OnboardingDialog.this);
                    ofFloat.setDuration(500L);
                    ofFloat.start();
                }
                else {
                    OnboardingDialog.this.dismiss();
                    if (OnboardingDialog.this.listener != null) {
                        OnboardingDialog.this.listener.onFinished();
                    }
                }
            }
        });
    }

    // Invoked by the ObjectAnimator through the "motionX" property
    @Keep
    public void setMotionX(final float dragX) {
        // Values that arrive outside the start/end window are ignored, so no move event is sent
        // without its down event.
        if (!this.animating) {
            return;
        }
        this.dragX = dragX;
        this.injectTouch(2, this.dragStartTime, SystemClock.uptimeMillis());
    }

    // Sends a synthetic single-finger touch to the pager so that it animates a swipe
    private void injectTouch(final int action, final long downTime, final long eventTime) {
        // Only x is set and y stays 0. The event goes straight to the pager's dispatchTouchEvent,
        // not through the dialog window.
        final MotionEvent.PointerProperties pointerProperties = new MotionEvent.PointerProperties();
        pointerProperties.id = 0;
        pointerProperties.toolType = 1;
        final MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
        pointerCoords.x = this.dragX;
        pointerCoords.pressure = 1.0f;
        pointerCoords.size = 1.0f;
        this.viewPager.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, action, 1, new MotionEvent.PointerProperties[] { pointerProperties }, new MotionEvent.PointerCoords[] { pointerCoords }, 0, 0, 1.0f, 1.0f, 0, 0, 0, 0));
    }

    private void markVideoWatched() {
        // Reports the current page only once. Callers must update currentPage first, as
        // onPageSelected does.
        if (!this.videoWatched[this.currentPage]) {
            this.videoWatched[this.currentPage] = true;
            Timber.d("continueBtn videoWatched[currentVideo]: currentVideo %s - %s", this.currentPage, this.videoWatched[this.currentPage]);
            ActivityUtils.onOnboardingVideoWatched(this.context, this.currentPage);
        }
    }

    /**
     * Resets all dots to the normal drawable, then highlights currentPage, which must be a valid
     * index.
     */
    private void updateDots(final Drawable drawable, final Drawable imageDrawable) {
        final Iterator<ImageView> iterator = this.dots.iterator();
        while (iterator.hasNext()) {
            iterator.next().setImageDrawable(drawable);
        }
        this.dots.get(this.currentPage).setImageDrawable(imageDrawable);
    }
}
