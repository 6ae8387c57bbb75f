/*
 * Shows a full-screen help video for an adjustment item as a dialog fragment. show can first wait
 * 300 ms. showNow then checks that the item has a video, that the activity is alive and that help
 * is enabled, and only then adds the fragment. The video resource id and the dismiss flag travel
 * in the fragment's arguments. The video loops; when dismissing is not allowed at once, the
 * dismiss controls appear after one video length or after 6 s, whichever comes first. Closing
 * re-applies immersive mode when the host is a BaseActivity.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.help.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import lib.log.Logger;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.SelfixApp;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities.BaseActivity;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.SdkVersion;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.AdjustItem;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ViewAnimator;

public class HelpDialogFragment extends DialogFragment {

    private View gotItButton;

    private View videoView;
    private View rootView;


    public static void show(Activity activity, AdjustItem adjustItem, boolean lazy, boolean enableDismiss) {
        if (lazy) {
            // The Handler binds to the calling thread's Looper, so show must run on a thread that
            // has one.
            new Handler().postDelayed(() -> showNow(activity, adjustItem, enableDismiss), 300);
        } else {
            showNow(activity, adjustItem, enableDismiss);
        }
    }

    private static void showNow(Activity activity, AdjustItem adjustItem, boolean enableDismiss) {
        // isDestroyed exists only from API 17, so older versions rely on isFinishing alone. A help
        // video id of -1 is treated as no video.
        if (adjustItem != null
                && adjustItem.getHelpVideoId() != -1
                && !activity.isFinishing()
                && (!SdkVersion.isApi17OrLater() || !activity.isDestroyed())
                && SelfixApp.getInstance().shouldShowHelp()) {
            DialogFragment dialog = HelpDialogFragment.newInstance(adjustItem, enableDismiss);
            FragmentTransaction transaction = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
            // commitAllowingStateLoss also works after the activity has saved its state, where
            // commit would throw; this fragment's state may then be lost.
            if (!dialog.isAdded()) {
                transaction.add(dialog, HelpDialogFragment.class.getName());
                transaction.commitAllowingStateLoss();
            }
        } else {
            if (adjustItem != null) {
                String filter = adjustItem.getName();
                Logger.warn("Help for '%s' will be in future version", filter);
            }
        }
    }

    public static HelpDialogFragment newInstance(AdjustItem adjustItem, boolean enableDismiss) {
        HelpDialogFragment f = new HelpDialogFragment();

        Bundle args = new Bundle();
        // Only the video resource id is kept, not the item, so the fragment can be rebuilt from
        // its arguments alone.
        args.putInt("FILTER_MODEL_KEY", adjustItem.getHelpVideoId());
        args.putBoolean("ENABLE_DISMISS_KEY", enableDismiss);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.help_dialog, container);
    }

    private int helpVideoId;
    private Handler handler = new Handler();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gotItButton = view.findViewById(R.id.btn_got_it);
        helpVideoId = getArguments().getInt("FILTER_MODEL_KEY");
        boolean enableDismiss = getArguments().getBoolean("ENABLE_DISMISS_KEY");

        VideoView videoView = view.findViewById(R.id.vv_help_video);
        videoView.setZOrderOnTop(true);

        // Plays the raw resource by id through an android.resource URI in this app's package.
        videoView.setVideoPath("android.resource://" + getContext().getPackageName() + "/" + helpVideoId);
        // Once the player knows the length, a locked dialog schedules its controls for the end of
        // the first loop.
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            if (!enableDismiss) {
                int duration = mp.getDuration();
                Logger.debug("duration of tutorial video: %s", duration);
                handler.postDelayed(showDismissControlsRunnable, duration);
            }
        });
        videoView.start();
        videoView.requestFocus();

        rootView = view;
        this.videoView = videoView;

        if (enableDismiss) {
            showDismissControls();
        } else {
            // Until showDismissControls runs, back presses and outside taps cannot close the
            // dialog.
            setCancelable(false);
        }

        // Fallback after 6 s. showDismissControls removes any pending showDismissControlsRunnable, so the earlier
        // of this timer and the video-length timer wins.
        handler.postDelayed(showDismissControlsRunnable, 6_000); // 6 sec
    }

    private Runnable showDismissControlsRunnable = this::showDismissControls;

    /**
     * Reveals the got-it button with an animation, makes the video, the whole view and the button
     * close the dialog on tap, and allows cancelling. Removing the pending runnable first stops
     * the other timer from running this a second time.
     */
    private synchronized void showDismissControls() {
        handler.removeCallbacks(showDismissControlsRunnable);
        ViewAnimator animator = new ViewAnimator(gotItButton, 9);
        animator.setDuration(400);
        animator.start();

        bindDismissClick(videoView);
        bindDismissClick(rootView);
        bindDismissClick(gotItButton);

        setCancelable(true);
    }

    private void bindDismissClick(View view) {
        if (view != null) {
            view.setOnClickListener(v -> dismiss());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The translucent, title-less theme leaves the activity visible behind the video. The
        // activity's system UI flags are copied so the dialog matches its full-screen look.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

        // make dialog fullscreen
        dialog.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Immersive mode is re-applied only when the host is a BaseActivity, and before the
        // fragment's own dismiss handling.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).applyImmersiveMode();
        }
        super.onDismiss(dialog);
    }
}
