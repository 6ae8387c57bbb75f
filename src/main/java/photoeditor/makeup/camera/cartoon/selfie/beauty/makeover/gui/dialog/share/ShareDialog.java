/*
 * Dialog that saves the edited picture through BitmapUtils.saveBitmap while it is being created,
 * unless it is in demo mode, shows the picture as a preview and reports the outcome. The saved
 * path stays in savedPath, and share hands that file to the system chooser through the activity,
 * so any result goes back to the activity, not to the dialog. The save happens in onCreate, so it
 * runs once per dialog instance, on the main thread, as the dialog is first shown.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.dialog.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.BitmapUtils;

/**
 * The editor's save: on show it saves the edited picture (FaceEditState's current bitmap) where
 * SaveActivity saves it and offers to share the saved file. Demo pictures are not saved, as in
 * SaveActivity. Done closes the dialog and runs the callback; back only closes it.
 */
public class ShareDialog extends Dialog {
    private final Activity activity;
    private final boolean demo;
    private Runnable callback;
    /**
     * Null in demo mode, when there is no picture, or when the write failed. The share button is
     * hidden in all of these cases, so share only runs with a saved path.
     */
    private String savedPath;

    public ShareDialog(Activity activity, boolean demo) {
        super(activity);
        this.activity = activity;
        this.demo = demo;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        // A null picture clears the preview and is reported as not saved.
        Bitmap picture = FaceEditState.getInstance().getCurrentBitmap();
        ((ImageView) findViewById(R.id.share_preview)).setImageBitmap(picture);
        if (!demo && picture != null) {
            savedPath = BitmapUtils.saveBitmap(activity, picture);
        }

        TextView status = findViewById(R.id.share_status);
        View shareButton = findViewById(R.id.share_button);
        if (savedPath != null) {
            status.setText(R.string.share_saved);
        } else {
            // Demo mode gets its own message, although no save was attempted.
            status.setText(demo ? R.string.share_demo : R.string.share_not_saved);
            shareButton.setVisibility(View.GONE);
        }
        shareButton.setOnClickListener(v -> share());
        findViewById(R.id.share_done).setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.run();
            }
        });
    }

    // The system chooser with the saved file, as SaveActivity's "more" share (request 350)
    private void share() {
        // Default policy so a file:// URI can be passed to other apps
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // A plain file URI built from saveBitmap's absolute path, so the receiving app opens that
        // path directly.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savedPath)));
        shareIntent.setType("image/png");
        // The chooser is started from the activity, so the activity's onActivityResult receives
        // request code 350.
        activity.startActivityForResult(Intent.createChooser(shareIntent, "Share Image"), 350);
    }
}
