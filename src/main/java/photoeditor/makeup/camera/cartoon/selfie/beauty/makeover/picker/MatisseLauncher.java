/*
 * Opens the Matisse picker from an activity. It is set for a single image, with a camera-capture
 * option, Glide thumbnails and the app's picker theme. The selection comes back to that activity's
 * onActivityResult under request code 9999. Any exception thrown while configuring or launching is
 * logged and shown as a toast instead of propagating.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.picker;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ActivityUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.AppPrefs;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ViewUtils;

import timber.log.Timber;

public class MatisseLauncher {

    public static void openPicker(Activity activity) {
        try {
            // Picker hints go to a custom toast and messages go to ActivityUtils. The lambda that
            // follows receives views from the picker.
            SelectionCreator builder = Matisse.from(activity, new Matisse.MessageListener() {
                @Override
                public void onHint(View view, String message, Context context) {
                    ViewUtils.showCustomToast(view, message, context);
                }

                @Override
                public void onMessage(View view, String message, Context context) {
                    ActivityUtils.showMessage(context, message);
                }
            }, view -> {
                // The view is marked sensitive for Appsee only in the prod flavor, and only when
                // Appsee is enabled in the app preferences.
                if ("prod".equalsIgnoreCase(activity.getString(R.string.beta_flavor))) {
                    if (AppPrefs.isAppseeEnabled(activity)) {
                        com.appsee.Appsee.markViewAsSensitive(view);
                    }
                }
            }
            ).choose(MimeType.ofImage(), false);
            builder.countable(true);
            builder.capture(true);
            builder.showSingleMediaType(false);
            // The authority must match a FileProvider declared for the app, or capture cannot
            // produce a shareable URI for the new photo.
            builder.captureStrategy(
                    new com.zhihu.matisse.internal.entity.CaptureStrategy(
                            true, "photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.fileprovider")
            );
            builder.maxSelectable(1);
            builder.restrictOrientation(1);
            // Thumbnails are decoded at 0.85 of the grid cell size.
            builder.thumbnailScale(0.85f);
            builder.imageEngine(new GlideImageLoader());
            // These listeners only log. The actual picked URIs reach the activity through its
            // result.
            builder.setOnSelectedListener((uriList, pathList) -> {
                Timber.i("onSelected: uriList=%s", uriList);
                Timber.i("onSelected: pathList=%s", pathList);
            });
            builder.setOnCheckedListener(isChecked -> Timber.i("onCheck: isChecked=%s", isChecked));
            builder.restrictOrientation(12);
            builder.theme(R.style.Matisse_Selfix);
            // The calling activity must check request code 9999 in onActivityResult to read the
            // selection.
            builder.forResult(9999);
        } catch (Exception e) {
            Timber.e(e);
            // getMessage() may be null, in which case the toast has no useful text.
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

}
