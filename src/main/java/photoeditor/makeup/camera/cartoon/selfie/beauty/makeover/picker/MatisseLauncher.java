package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.picker;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import b.g.a.a_2;
import b.g.a.b_2;
import b.g.a.l_2;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ActivityUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.AppPrefs;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ViewUtils;

import timber.log.Timber;

public class MatisseLauncher {

    /**
     * Any exception during setup is logged and its message shown as a toast instead of being
     * thrown to the caller.
     */
    public static void openPicker(Activity activity) {
        try {
            l_2 builder = a_2.a(activity, new a_2.b_2() {
                @Override
                public void a(View view, String message, Context context) {
                    ViewUtils.showCustomToast(view, message, context);
                }

                @Override
                public void b(View view, String message, Context context) {
                    ActivityUtils.showMessage(context, message);
                }
            }, view -> {
                // The view callback acts only when the beta_flavor string equals "prod", ignoring
                // case, and the Appsee preference is enabled.
                if ("prod".equalsIgnoreCase(activity.getString(R.string.beta_flavor))) {
                    if (AppPrefs.isAppseeEnabled(activity)) {
                        com.appsee.a_2.a(view);
                    }
                }
            }
            ).a(b_2.a(), false);
            builder.c(true);
            builder.a(true);
            builder.b(false);
            // The authority string is written out here rather than derived from the package name,
            // so renaming the package means updating it too.
            builder.a(
                    new com.zhihu.matisse.internal.entity.a_2(
                            true, "photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.fileprovider")
            );
            builder.b(1);
            builder.c(1);
            builder.a(0.85f);
            builder.a(new GlideImageLoader());
            // Both listeners only log their arguments and have no other effect.
            builder.a((uriList, pathList) -> {
                Timber.i("onSelected: uriList=%s", uriList);
                Timber.i("onSelected: pathList=%s", pathList);
            });
            builder.a(isChecked -> Timber.i("onCheck: isChecked=%s", isChecked));
            builder.c(12);
            builder.d(R.style.Matisse_Selfix);
            builder.a(9999);
        } catch (Exception e) {
            Timber.e(e);
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

}
