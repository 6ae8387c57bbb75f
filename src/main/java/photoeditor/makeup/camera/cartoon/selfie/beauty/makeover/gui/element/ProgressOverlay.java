/*
 * Shows a title-less dialog with a frame animation near the top of the screen, moved so its
 * loading container is centred on the canvas centre held by FaceEditState. showProgress starts a
 * background thread that posts the next frame from the gifimages array to the main thread every
 * 100 ms. hideProgress stops that thread through a volatile flag and dismisses the dialog. The
 * context must be an Activity, because both methods cast it to one.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

import timber.log.Timber;

public class ProgressOverlay {

    private Dialog progressDialog;

    private Thread animationThread = null;

    private ImageView gifView;

    /**
     * Volatile, so the animation thread sees the write from hideProgress without locking; the
     * thread exits at its next loop check, after at most one more frame post.
     */
    private volatile boolean animationStopped;

    private TypedArray gifFrames;

    private int topOffset;

    Context context;

    public ProgressOverlay(Context context) {

        this.animationStopped = false;

        this.progressDialog = new Dialog(context);

        this.progressDialog.setCancelable(false);

        this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.progressDialog.setContentView(R.layout.myprogress);

        final Window dialogWindow = this.progressDialog.getWindow();

        if (dialogWindow != null) {

            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogWindow.setDimAmount(0.4f);

            final WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();

            layoutParams.gravity = Gravity.CENTER | Gravity.TOP;

            dialogWindow.setAttributes(layoutParams);
        }

        this.gifView = this.progressDialog.findViewById(R.id.ivGif);

        this.gifFrames = context.getResources().obtainTypedArray(R.array.gifimages);

        this.context = context;

        // Read once here, so a later change to the canvas centre does not move this dialog.
        this.topOffset = FaceEditState.getInstance().getCanvasCenterY();

        Timber.d("this.topOffset %s", topOffset);

        final View loadingContainer = this.progressDialog.findViewById(R.id.loading_container);

        // Kept invisible until its height is known, so it is not seen before the window has been
        // moved.
        loadingContainer.setVisibility(View.INVISIBLE);

        loadingContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Removed first, so the window is moved only on the first layout pass.
                loadingContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                final int containerHeight = loadingContainer.getHeight();

                Timber.i("containerHeight/2 %s", containerHeight / 2);

                Timber.d("getViewTreeObserver this.topOffset %s", topOffset);

                if (dialogWindow != null) {

                    WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();

                    // Raises the window by half the container's height: a topOffset of 800 and a
                    // height of 200 give y = 700, which centres the container on the canvas
                    // centre.
                    layoutParams.y = topOffset - containerHeight / 2;

                    dialogWindow.setAttributes(layoutParams);

                    loadingContainer.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    public boolean isProgressShowing() {
        return progressDialog.isShowing();
    }

    public void showProgress(boolean isCancelable) {

        // A call while the dialog is already showing does nothing, and its isCancelable argument
        // is ignored.
        if (!progressDialog.isShowing()) {

            // Cleared for this run, as an earlier hideProgress left it set.
            animationStopped = false;

            animationThread = new Thread(() -> {
                int position = 0;

                while (!animationStopped) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        Timber.e(e);
                    }

                    // Copied into p because the posted lambda needs an effectively final value;
                    // position then wraps by the frame count, so with 8 frames it cycles through 0
                    // to 7.
                    int p = position;

                    new Handler(context.getMainLooper()).post(() -> gifView.setImageResource(gifFrames.getResourceId(p, 0)));

                    ++position;

                    position %= gifFrames.length();
                }
            });

            animationThread.start();

            progressDialog.setCancelable(isCancelable);

            Window window = progressDialog.getWindow();

            if (window != null) {
                // The window stays non-focusable while it is shown and takes the activity's system
                // UI visibility, then is made focusable again, so the dialog appears with the
                // activity's bar state.
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                Activity activity = (Activity) context;

                // Nothing is shown over a finishing activity, though the animation thread started
                // above still runs until hideProgress.
                if (!activity.isFinishing()) {
                    this.progressDialog.show();
                }

                window.getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());

                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    }

    /**
     * The crop screen's name for showProgress.
     */
    public void show(boolean isCancelable) {
        showProgress(isCancelable);
    }

    /**
     * The crop screen's name for hideProgress.
     */
    public void dismiss() {
        hideProgress();
    }

    public void hideProgress() {

        // The animation thread always stops; the dialog is dismissed only if the activity is not
        // finishing and the dialog is showing.
        this.animationStopped = true;

        if (!((Activity) this.context).isFinishing()) {

            if (this.progressDialog.isShowing()) {

                this.progressDialog.dismiss();
            }
        }
    }
}
