/*
 * Helpers the Robolectric screen tests share for building pictures, launching the editor and
 * waiting on its work. The waits poll a condition in real time while draining the main looper,
 * because the editor's face detection and tools run on worker threads that post their results back
 * to it. idleFor also moves the looper's clock so that delayed posts come due. The launch helpers
 * build the editor's Intent with the extras it reads for a demo or a gallery picture. The picture
 * helpers paint skin-coloured ovals on a plain background, which the detection finds as faces.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.BitmapUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.AppPrefs;

/** What the screen tests share: pictures with faces, opening the editor, waiting for its worker threads. */
final class Editor {
    /** A skin colour the face detection stand-in takes for a face. */
    static final int SKIN = Color.rgb(200, 136, 66);
    /**
     * The fill of every test picture; brightness adds its slider value to each channel of this
     * colour.
     */
    static final int BACKGROUND = Color.rgb(60, 90, 160);

    private Editor() {
    }

    /** The onboarding, the footer's arrow blink and the first-edit welcome are over. */
    static void notTheFirstStart() {
        // Both flags are stored through AppPrefs, so they hold for every screen built afterwards
        // in the same test.
        AppPrefs.setFirstEnterApp(context(), false);
        AppPrefs.setFirstEditImage(context(), false);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs every main-looper task that is due now, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Moves the main looper's clock forward, so tasks posted with a delay of up to millis also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The 20 s limit is wall-clock time, because the awaited work runs on real threads.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // Each round runs posted main-thread work, then sleeps so the worker threads get time;
            // fail throws, which ends the loop.
            idle();
            Thread.sleep(20);
        }
        // One last idle runs whatever the finishing worker posted together with the change the
        // condition saw.
        idle();
    }

    /** A 400x500 picture with the given faces (left, top, right, bottom) as skin-coloured ovals. */
    static Bitmap picture(RectF... faces) {
        Bitmap picture = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888);
        picture.eraseColor(BACKGROUND);
        Paint skin = new Paint();
        // A new Paint has no anti-aliasing, so every oval pixel is exactly SKIN and the edges hold
        // no mixed colours.
        skin.setColor(SKIN);
        for (RectF face : faces) {
            // Ovals are filled in the order given, so later ones cover earlier ones.
            new Canvas(picture).drawOval(face, skin);
        }
        return picture;
    }

    static File file(String name, Bitmap picture) throws IOException {
        // The file goes in the test application's cache directory, and a file of the same name is
        // overwritten.
        File file = new File(context().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the file decodes to the exact colours; the quality of 100 has no
            // effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The editor as a demo picture opens it. */
    static Intent demo(int drawable) {
        // A demo picture is named by its drawable resource id.
        return new Intent(context(), MainActivity.class).putExtra("USED_DEMO_PIC", true).putExtra("DEMO_PIC_RES", drawable);
    }

    /** Opens the editor and waits until the face detection has run and the first history step is in. */
    static MainActivity open(Intent intent) throws InterruptedException {
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Detection being done is not enough on its own. The first history step must also be in,
        // and with exactly one face the state must be locked before tests touch it.
        waitFor("the face detection", () -> FaceEditState.getInstance().isFaceDetectionDone()
                && editor.historyManager.size() >= 1
                && (FaceEditState.getInstance().getFaceCount() != 1 || FaceEditState.getInstance().isLocked()));
        return editor;
    }

    /** Taps the footer item at position, as a user does. */
    static void tapFooter(MainActivity editor, int position) throws InterruptedException {
        RecyclerView footer = editor.findViewById(R.id.footer_menu);
        // Scrolling first makes the list bind the position, since a position that is off screen
        // has no view holder to click.
        footer.scrollToPosition(position);
        waitFor("footer item " + position, () -> footer.findViewHolderForAdapterPosition(position) != null);
        footer.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** The editor as a picture picked from the gallery opens it. */
    static Intent gallery(File picture) {
        // The gallery picture reaches the editor as the file's path in this extra.
        return new Intent(context(), MainActivity.class).putExtra("USED_DEMO_PIC", false).putExtra("URI_PIC_PATH", picture.getPath());
    }

    /** Waits for the activity to start one for a result (after the editor's footer animation). */
    static ShadowActivity.IntentForResult waitForStarted(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(activity).peekNextStartedActivityForResult() == null) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for a started activity");
            // idleFor is used instead of idle because it moves the clock, so the footer
            // animation's delayed start comes due.
            idleFor(50);
            Thread.sleep(20);
        }
        // get, unlike peek, consumes the record, so the next call waits for a newer start.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The shown dialog of the given class, or null. */
    static <T extends Dialog> T dialog(Class<T> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in the shown list, so only one still showing counts, and the
            // first match wins.
            if (type.isInstance(dialog) && dialog.isShowing()) return type.cast(dialog);
        }
        return null;
    }

    /** The text of the shown alert's message, or null. */
    static String alertMessage() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // android.R.id.message is the message view of the platform's alert layout; dialogs
            // without one are passed over.
            TextView message = dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
            if (message != null) return message.getText().toString();
        }
        return null;
    }

    /** The colour a pixel of the given colour has with the canvas's colour filter. */
    static int filtered(MainActivity editor, int color) {
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // One pixel of the colour goes through the canvas view's filter, so tests compare colours
        // without reading the screen.
        pixel.eraseColor(color);
        ColorFilter filter = ((ImageView) editor.findViewById(R.id.user_photo_canvas)).getColorFilter();
        return BitmapUtils.applyColorFilter(pixel, filter).getPixel(0, 0);
    }

    /** Image tune from the footer, the brightness slider to value, then the footer's done or cancel. */
    static void brightness(MainActivity editor, int value, boolean done) throws InterruptedException {
        tapFooter(editor, 9);
        SeekBar slider = editor.findViewById(R.id.sb_intensity);
        // The slider starts at 0, the unchanged picture.
        assertEquals(0, slider.getProgress());
        slider.setProgress(value);
        // Brightness is checked as the same offset on every channel: value 20 turns (60, 90, 160)
        // into (80, 110, 180). Blue is 160, so any value above 95 would push a channel past 255.
        int expected = Color.rgb(Color.red(BACKGROUND) + value, Color.green(BACKGROUND) + value, Color.blue(BACKGROUND) + value);
        waitFor("the brightness on the canvas", () -> filtered(editor, BACKGROUND) == expected);
        editor.findViewById(done ? R.id.footer_ib_done : R.id.footer_ib_cancel).performClick();
        idle();
    }

    static Bitmap shown(MainActivity editor) {
        // Throws ClassCastException if the canvas does not hold a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.user_photo_canvas)).getDrawable()).getBitmap();
    }
}
