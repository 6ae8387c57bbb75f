/*
 * Tests the filters screen in two modes. In ArtBot mode the filters come from a catalogue and the
 * picture is transformed by the ArtBotStandIn server; the plain mode needs OpenGL. Before each
 * test the shared FaceEditState gets a 120x150 red picture with a blue stripe and one face. Each
 * test builds the screen from the Intent the editor would send, taps strip items, and polls until
 * the asynchronous catalogue load, upload or transform has shown its effect. Finishing is checked
 * through the result code and through what FaceEditState holds afterwards.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import artbot.ArtBotStandIn;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FiltersActivityTest {

    /**
     * The picture every test starts from, kept for comparing sizes with what the screen shows.
     */
    private Bitmap picture;

    @Before
    public void startStandInAndLeaveAPicture() throws Exception {
        // One stand-in for the whole run: the app keeps its first Retrofit client.
        if (System.getProperty("artbot.base.url") == null) {
            // The server serves the files under stubs/artbot. The system properties point the app
            // at it and stay set for the rest of the JVM, which is why later tests skip this
            // block.
            ArtBotStandIn standIn = ArtBotStandIn.start(0, new File("stubs/artbot"));
            System.setProperty("artbot.base.url", standIn.getBaseUrl());
            System.setProperty("artbot.catalogue.url", standIn.getCatalogueUrl());
        }
        // As the editor leaves it: a red picture with a blue stripe, one face found.
        picture = Bitmap.createBitmap(120, 150, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // Columns 80 to 119 are blue over the full height, so pixel (10, 10) is red and pixel
        // (100, 10) is blue.
        for (int y = 0; y < 150; y++) {
            for (int x = 80; x < 120; x++) {
                picture.setPixel(x, y, Color.BLUE);
            }
        }
        // The result and the original are the same bitmap object.
        FaceEditState.getInstance().setResultBitmap(picture);
        FaceEditState.getInstance().setOriginalBitmap(picture);
        FaceEditState.getInstance().setFaceCount(1);
    }

    // The Intent MainActivity.openFilters builds.
    private static FiltersActivity open(boolean artbot) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiltersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("ARTBOT_FILTERS", artbot);
        if (artbot) {
            // Only the ArtBot mode gets a picture URI, here one of the app's drawable resources.
            intent.putExtra("URI_PIC_PATH", "android.resource://" + RuntimeEnvironment.getApplication().getPackageName()
                    + "/" + R.drawable.demo_face_1);
        }
        return Robolectric.buildActivity(FiltersActivity.class, intent).setup().get();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Unlike Editor.waitFor, this allows 15 s and does not idle once more after the condition
        // holds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static FiltersActivity openArtBotWithCatalogue() throws InterruptedException {
        FiltersActivity activity = open(true);
        RecyclerView strip = activity.findViewById(R.id.filters_strip);
        RecyclerView groups = activity.findViewById(R.id.filters_groups);
        // The original, then Sketch, Poster | Cartoon | Gray, Sepia, Negative, Mirror.
        waitFor("the catalogue", () -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 8);
        assertEquals(3, groups.getAdapter().getItemCount());
        // Transforms refer to the uploaded picture by this id, as the error test shows, so filter
        // taps wait for it.
        waitFor("the upload", () -> FaceEditState.getInstance().getUploadedImageId() != null);
        return activity;
    }

    private static void tapFilter(FiltersActivity activity, int position) throws InterruptedException {
        RecyclerView strip = activity.findViewById(R.id.filters_strip);
        // Scrolling makes the list bind the position before the wait for its view holder.
        strip.scrollToPosition(position);
        waitFor("filter " + position + " on screen", () -> strip.findViewHolderForAdapterPosition(position) != null);
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static Bitmap shown(FiltersActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.filters_picture)).getDrawable()).getBitmap();
    }

    private static void assertGray(int expected, int color) {
        // Gray means all three channels lie within 3 of each other, and the level may be up to 4
        // off the expected value.
        assertEquals(Color.red(color), Color.green(color), 3);
        assertEquals(Color.red(color), Color.blue(color), 3);
        assertEquals(expected, Color.red(color), 4);
    }

    @Test
    public void anArtBotFilterComesBackTransformedAndDoneHandsItToTheEditor() throws Exception {
        FiltersActivity activity = openArtBotWithCatalogue();
        // The screen shows the editor's result bitmap at its own width, not the drawable behind
        // the URI.
        assertEquals(picture.getWidth(), shown(activity).getWidth());

        tapFilter(activity, 4); // Gray
        // Polls until the transform's answer replaces the red.
        waitFor("the transformed picture", () -> shown(activity).getPixel(10, 10) != Color.RED);
        Bitmap gray = shown(activity);
        assertEquals(picture.getWidth(), gray.getWidth());
        assertGray(76, gray.getPixel(10, 10)); // red
        assertGray(29, gray.getPixel(100, 10)); // blue

        activity.findViewById(R.id.footer_ib_done).performClick();
        // Done takes effect at once: the result code, finishing and the gray result bitmap are all
        // checked without waiting.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertGray(76, FaceEditState.getInstance().getResultBitmap().getPixel(10, 10));
    }

    @Test
    public void originalAfterAPremiumFilterLetsDoneReturnThePicture() throws Exception {
        FiltersActivity activity = openArtBotWithCatalogue();
        tapFilter(activity, 5); // Sepia, premium: its banner shows
        waitFor("the transformed picture", () -> shown(activity).getPixel(10, 10) != Color.RED);
        // Position 0 is the untouched original; going back to it from a premium filter lets done
        // go through.
        tapFilter(activity, 0); // Original
        activity.findViewById(R.id.footer_ib_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aTransformErrorShowsItsMessageAndLeavesThePicture() throws Exception {
        FiltersActivity activity = openArtBotWithCatalogue();
        // An id the server does not know makes the transform fail.
        FaceEditState.getInstance().setUploadedImageId("no such picture");
        tapFilter(activity, 1);
        String message = activity.getString(R.string.failed_to_load_artbot_filter_re_enter);
        // The toast text is polled, because the failure arrives later, from the network call.
        waitFor("the error message", () -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Color.RED, shown(activity).getPixel(10, 10));

        // Back after the failed filter cancels the screen and leaves the editor's picture red.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(Color.RED, FaceEditState.getInstance().getResultBitmap().getPixel(10, 10));
    }

    @Test
    public void withoutOpenGlThePictureFiltersSaySoAndReturn() {
        // In this test environment the screen finds no OpenGL, so the plain mode refuses as soon
        // as it is created.
        FiltersActivity activity = open(false);
        assertEquals(activity.getString(R.string.opengl_not_supported), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertNotNull(FaceEditState.getInstance().getResultBitmap());
        // The shared result bitmap must survive the early exit, still set and not recycled, so the
        // editor can keep using it.
        assertFalse(FaceEditState.getInstance().getResultBitmap().isRecycled());
    }
}
