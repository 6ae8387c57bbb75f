/*
 * Runs FiltersActivity end to end with its remote filter catalogue, served by ArtBotStandIn, while
 * TestStore answers the billing calls. openPremiumFilter idles the looper until the catalogue, the
 * upload and the transformed picture have all arrived. continueFromBanner goes from the banner to
 * the purchase dialog and presses Continue. One test answers a purchase and checks that Done then
 * returns RESULT_OK. The other has the store report the subscription as already owned. The shared
 * FaceEditState is reset before each test.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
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
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities.FiltersActivity;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.billing.TestStore;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.AppPrefs;

/**
 * The editor's premium items: a premium ArtBot filter, its banner, and the purchase screen the
 * banner's free trial opens, with a test's own store behind the billing library.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PremiumDialogTest {
    /**
     * The product id both tests check the store's request and answers against.
     */
    private static final String SKU = "photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.year.andtrial";

    @Before
    public void startStandInAndLeaveAPicture() throws Exception {
        // System properties last for the whole JVM, so the server starts once and later tests
        // reuse the URLs it published.
        if (System.getProperty("artbot.base.url") == null) {
            ArtBotStandIn standIn = ArtBotStandIn.start(0, new File("stubs/artbot"));
            System.setProperty("artbot.base.url", standIn.getBaseUrl());
            System.setProperty("artbot.catalogue.url", standIn.getCatalogueUrl());
        }
        Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // One red 60×60 bitmap serves as both result and original. Red is what openPremiumFilter
        // watches to see the filtered picture replace it.
        FaceEditState.getInstance().setResultBitmap(picture);
        FaceEditState.getInstance().setOriginalBitmap(picture);
        FaceEditState.getInstance().setFaceCount(1);
        // Left by another test, it would satisfy the thanks' check without a purchase.
        FaceEditState.getInstance().isDirty = false;
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // A 15-second wall-clock deadline. Each round idles the main looper so posted callbacks
        // run, then sleeps 20 ms so work on other threads can move on.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    // The ArtBot filters as the editor opens them, the premium Sepia tapped: its banner shows.
    private static FiltersActivity openPremiumFilter() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiltersActivity.class);
        // The flag selects the remote filter list. The picture path is an android.resource URI
        // built from the package name and the drawable's id.
        intent.putExtra("ARTBOT_FILTERS", true);
        intent.putExtra("URI_PIC_PATH", "android.resource://" + RuntimeEnvironment.getApplication().getPackageName()
                + "/" + R.drawable.demo_face_1);
        FiltersActivity activity = Robolectric.buildActivity(FiltersActivity.class, intent).setup().get();
        RecyclerView strip = activity.findViewById(R.id.filters_strip);
        // The catalogue the server returns is expected to fill the strip with 8 items.
        waitFor("the catalogue", () -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 8);
        waitFor("the upload", () -> FaceEditState.getInstance().getUploadedImageId() != null);
        // Position 5 is Sepia. Scrolling first gives it a holder, since
        // findViewHolderForAdapterPosition returns null for positions not laid out.
        strip.scrollToPosition(5);
        waitFor("Sepia on screen", () -> strip.findViewHolderForAdapterPosition(5) != null);
        strip.findViewHolderForAdapterPosition(5).itemView.performClick();
        ImageView picture = activity.findViewById(R.id.filters_picture);
        // Pixel (10, 10) no longer being pure red shows the filtered result has replaced the
        // picture.
        waitFor("the transformed picture",
                () -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(10, 10) != Color.RED);
        return activity;
    }

    // The banner's free trial opens the purchase screen; its Continue asks the store.
    private static PremiumDialog continueFromBanner() {
        // The latest dialog is the banner the premium filter opened.
        PremiumDialog banner = (PremiumDialog) ShadowDialog.getLatestDialog();
        assertTrue(banner.isShowing());
        banner.findViewById(R.id.tv_free_trial).performClick();
        PremiumDialog purchase = (PremiumDialog) ShadowDialog.getLatestDialog();
        // The free trial opens a second, separate PremiumDialog instead of reusing the banner.
        assertNotSame(banner, purchase);
        shadowOf(Looper.getMainLooper()).idle();
        purchase.findViewById(R.id.continue_btn).performClick();
        return purchase;
    }

    @Test
    public void aPurchaseTheStoreAnswersUnlocksThePremiumFilters() throws Exception {
        TestStore store = TestStore.install();
        FiltersActivity activity = openPremiumFilter();
        // Done with an unpaid premium filter applied must leave the activity open.
        activity.findViewById(R.id.footer_ib_done).performClick();
        assertFalse(activity.isFinishing());

        PremiumDialog purchase = continueFromBanner();
        // Continue made the store's first request, for this product.
        assertEquals(SKU, store.asked.get(0));
        assertFalse(AppPrefs.isUserPremium(activity));
        // Delivering the purchase sets the premium flag and shows the thanks toast before the next
        // line runs.
        TestStore.answerPurchase(activity, SKU);
        assertTrue(AppPrefs.isUserPremium(activity));
        assertEquals(activity.getString(R.string.premium_message), ShadowToast.getTextOfLatestToast());

        // A second of looper time runs pending work before the purchase dialog is closed with its
        // X.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        purchase.findViewById(R.id.iv_icon_x).performClick();
        activity.findViewById(R.id.footer_ib_done).performClick();
        // Once premium, Done accepts the filter, sets RESULT_OK and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSubscriptionTheStoreSaysIsOwnedIsThankedForNotRefused() throws Exception {
        TestStore store = TestStore.install();
        // The store reports this product as already owned, so Continue must lead to the thanks
        // rather than a refusal.
        store.owned = SKU;
        FiltersActivity activity = openPremiumFilter();
        PremiumDialog purchase = continueFromBanner();
        assertTrue(AppPrefs.isUserPremium(activity));
        assertEquals(activity.getString(R.string.premium_message), ShadowToast.getTextOfLatestToast());
        // isDirty was cleared in setup, so only the owned-subscription flow can have set it.
        assertTrue(FaceEditState.getInstance().isDirty);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds of looper time the purchase dialog has closed on its own.
        assertFalse(purchase.isShowing());
    }
}
