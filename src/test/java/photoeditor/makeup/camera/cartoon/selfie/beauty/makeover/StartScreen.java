/*
 * Launches the app's launcher activity under Robolectric and saves a PNG picture of its first
 * screen. It finds the launcher activity through the package manager and builds it through its
 * full start-up. It then runs the main looper's pending work and draws the window's decor view
 * onto one bitmap. Every dialog still showing is drawn centred over it before the bitmap is
 * written to a file.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command, not a test: runs the app under Robolectric from the launcher activity the manifest
 * names, with the stand-ins, and writes a picture of its first screen (dialogs it shows drawn over it) to the file
 * the start property names (target/start-screen.png by default). Its name keeps it out of the normal test run:
 * mvn -q -o test -Dtest=StartScreen [-Dstart=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first matching activity is taken; if the manifest names none, get(0) throws and the
        // run fails.
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // asSubclass fails at once if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(found.activityInfo.name).asSubclass(Activity.class);
        // setClassName gives the launch intent an explicit component, so the activity gets a
        // launcher-style intent aimed at itself.
        Activity activity = Robolectric.buildActivity(type, launcher.setClassName(found.activityInfo.packageName, found.activityInfo.name))
                .setup().get();
        // Runs what setup posted to the main looper, so anything shown by that work is on screen
        // before drawing.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The qualifiers in @Config give a 360x640 dp screen at xhdpi, that is 720x1280 pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in getShownDialogs, so only those still showing are drawn.
            if (!dialog.isShowing()) continue;
            View window = dialog.getWindow().getDecorView();
            // Saving and restoring undo each shift, so every dialog is placed from the picture's
            // origin rather than from the previous dialog.
            canvas.save();
            // Centres the dialog: a dialog 600 pixels wide on a picture 720 pixels wide is shifted
            // by (720 - 600) / 2 = 60.
            canvas.translate((picture.getWidth() - window.getWidth()) / 2f, (picture.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }

        // A relative path resolves against the working directory, the project directory when run
        // through Maven.
        File file = new File(System.getProperty("start", "target/start-screen.png"));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("started " + found.activityInfo.name + "; its first screen: " + file.getAbsolutePath());
    }
}
