/*
 * Every way out of the screen goes through finishWithResult, including back and the close icon.
 * PurchaseManager is created and started in onCreate and released in onDestroy. The manager's
 * purchase callbacks and BaseActivity's purchaseListener both end the screen with purchased set to
 * true. Billing errors only show a toast and leave the screen open.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridLayout;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.SuperToast;

import timber.log.Timber;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.billing.PurchaseManager;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.app.onboarding.WelcomeDialog;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.BillingErrors;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ViewUtils;

/**
 * The purchase screen as a screen of its own (request 5). Continue and the thumbnails start the
 * subscription purchase. It always answers RESULT_OK with "save_once" and "purchased" set.
 */
public class PremiumActivity
    extends BaseActivity
    implements PurchaseManager.PurchaseListener
{
    private PurchaseManager purchaseManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_purchase_screen_first);

        // BaseActivity calls this when the store answers the purchase (request 32459).
        purchaseListener = sku -> finishWithResult(true);

        purchaseManager = new PurchaseManager(this, this);
        purchaseManager.init();

        findViewById(R.id.continue_btn).setOnClickListener(this::onPurchaseClicked);
        WelcomeDialog.populateThumbnails(this, (GridLayout) findViewById(R.id.thumbnails_grid), this::onPurchaseClicked);

        View closeIcon = findViewById(R.id.iv_icon_x);
        closeIcon.setOnClickListener(v -> finishWithResult(false));
        // The close icon appears 1000 ms after creation; until then, back is the only way to leave
        // without buying.
        new Handler().postDelayed(() -> closeIcon.setVisibility(View.VISIBLE), 1000);
    }

    private void onPurchaseClicked(View view)
    {
        // The same product id is bought whether Continue or a thumbnail was tapped.
        ViewUtils.disableBriefly(view);
        purchaseManager.purchase(this, "photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.year.andtrial");
    }

    private void finishWithResult(boolean purchased)
    {
        Intent intent = new Intent();
        // save_once is always false from this screen; only purchased tells the caller whether the
        // screen ended with a purchase.
        intent.putExtra("save_once", false);
        intent.putExtra("purchased", purchased);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        finishWithResult(false);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the manager that onCreate built, once the screen goes away.
        purchaseManager.release();
    }

    @Override
    public void onPurchaseChecked(boolean purchased)
    {
        // Only a positive check closes the screen; a negative one leaves it open so the user can
        // still buy.
        if (purchased)
        {
            finishWithResult(true);
        }
    }

    @Override
    public void onBillingReady()
    {
    }

    @Override
    public void onBillingError(int error)
    {
        try
        {
            // The toast lasts 2000 ms and shows the code as BillingErrors describes it. Any
            // failure while building or showing it is only logged, so a billing error never closes
            // the screen.
            final SuperToast toast = SuperActivityToast.create(this, new Style(), 1);
            toast.setText(getString(R.string.in_app_billing_error) + " error code: " + BillingErrors.describe(error));
            toast.setDuration(2000);
            toast.setFrame(2);
            toast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("F44336"));
            toast.setAnimations(4);
            toast.show();
        }
        catch (Exception e)
        {
            Timber.e(e);
        }
    }

    /**
     * What PurchaseManager calls when the billing library reports a product purchased.
     */
    @Override
    public void onLicenseInvalid()
    {
        finishWithResult(true);
    }
}
