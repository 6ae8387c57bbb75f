/*
 * Reaches PremiumActivity the way the app does, from SaveActivity's HD entry for a demo picture,
 * and tests both outcomes of the purchase button. With no store, the purchase fails with a toast
 * and nothing changes; with TestStore installed, a store answer turns premium on. Each path hands
 * PremiumActivity's result intent back to the same SaveActivity, and the gallery folder's file
 * count shows whether it saved. openFromSaveScreen fills the save and premiumIntent fields that
 * the tests use afterwards, so it must run first.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.GridLayout;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.billing.TestStore;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.AppPrefs;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PremiumActivityTest {
    /**
     * The product id the purchase button asks the store for; the test answers the purchase with
     * the same id.
     */
    private static final String SKU = "photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.year.andtrial";

    @Before
    public void leaveADemoEdit() {
        // Runs before each test so SaveActivity has a result bitmap in the shared state to work
        // with.
        Bitmap picture = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        FaceEditState.getInstance().setResultBitmap(picture);
    }

    private SaveActivity save;
    private Intent premiumIntent;

    // SaveActivity as MainActivity starts it for a demo picture; its HD entry opens the purchase screen.
    private PremiumActivity openFromSaveScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class);
        intent.putExtra("DEMO_PIC_RES", true);
        save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        save.findViewById(R.id.ll_hd_quality).performClick();
        ShadowActivity.IntentForResult started = shadowOf(save).getNextStartedActivityForResult();
        // The HD entry starts the purchase screen for result with request 5; that intent is kept
        // so the result can be returned against it later.
        assertEquals(5, started.requestCode);
        assertEquals(PremiumActivity.class.getName(), started.intent.getComponent().getClassName());
        premiumIntent = started.intent;
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, premiumIntent).setup().get();
        // Draining the main looper lets work posted during setup run before the first assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return premium;
    }

    private static int savedPictures() {
        String[] names = new File(FileUtils.directoryPath).list();
        // list() returns null when the folder does not exist, which counts as 0 pictures.
        return names == null ? 0 : names.length;
    }

    @Test
    public void withoutTheStoreThePurchaseSaysSoAndTheAppStaysUnpaid() {
        PremiumActivity premium = openFromSaveScreen();
        assertEquals(8, ((GridLayout) premium.findViewById(R.id.thumbnails_grid)).getChildCount());

        premium.findViewById(R.id.continue_btn).performClick();
        // Without a store the purchase fails with a toast naming the service-unavailable code.
        // Premium stays off and the screen stays open.
        assertEquals(premium.getString(R.string.in_app_billing_error) + " error code: BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE",
                ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefs.isUserPremium(premium));
        assertFalse(premium.isFinishing());

        premium.findViewById(R.id.iv_icon_x).performClick();
        assertTrue(premium.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
        Intent result = shadowOf(premium).getResultIntent();
        assertTrue(result.hasExtra("save_once"));
        // Closing without buying still returns OK, with save_once present and purchased false.
        assertFalse(result.getBooleanExtra("purchased", true));

        int before = savedPictures();
        shadowOf(save).receiveResult(premiumIntent, Activity.RESULT_OK, result);
        // SaveActivity receives that result but writes nothing, so the count is unchanged.
        assertEquals(before, savedPictures());
    }

    @Test
    public void aPurchaseTheStoreAnswersTurnsPremiumOnAndTheSaveScreenSaves() {
        TestStore store = TestStore.install();
        PremiumActivity premium = openFromSaveScreen();

        premium.findViewById(R.id.continue_btn).performClick();
        // The click asks the store once for SKU, and premium stays off until the store answers.
        assertEquals(1, store.asked.size());
        assertEquals(SKU, store.asked.get(0));
        assertFalse(AppPrefs.isUserPremium(premium));

        TestStore.answerPurchase(premium, SKU);
        assertTrue(AppPrefs.isUserPremium(premium));
        assertEquals(premium.getString(R.string.premium_message), ShadowToast.getTextOfLatestToast());
        assertTrue(premium.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
        Intent result = shadowOf(premium).getResultIntent();
        assertFalse(result.getBooleanExtra("save_once", true));
        assertTrue(result.getBooleanExtra("purchased", false));

        int before = savedPictures();
        shadowOf(save).receiveResult(premiumIntent, Activity.RESULT_OK, result);
        // With purchased true and save_once false, SaveActivity writes exactly one picture.
        assertEquals(before + 1, savedPictures());
    }
}
