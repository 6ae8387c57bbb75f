/*
 * Wraps a BillingProcessor to start subscription purchases, recheck owned subscriptions and report
 * the outcome to a PurchaseListener and to ActivityUtils. init() must run before purchase(), and
 * before resume() does anything, because billingProcessor stays null until then. The processor
 * calls back through the IBillingHandler methods, and handleActivityResult passes the purchase
 * screen's result back into it. resume() reloads owned purchases and tries a fixed list of
 * subscription ids. A live subscription marks the app premium in AppPrefs; if none is live, the
 * listener gets onPurchaseChecked(false).
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.billing;

import android.app.Activity;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.Calendar;
import java.util.Date;

import lib.log.Logger;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ActivityUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.AppPrefs;

public class PurchaseManager implements BillingProcessor.IBillingHandler {
    private BillingProcessor billingProcessor;
    private PurchaseListener listener;
    private Activity activity;
    private String productId;

    public PurchaseManager(PurchaseListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;

    }

    /**
     * The || chain stops at the first id that isPurchased finds live, and that call has already
     * notified the listener, so this method only reports the case where no id matched.
     */
    private synchronized void checkPurchases() {

        if (isPurchased("xxxxxxxxxxxxxxxxxxx") ||
                isPurchased("xxx") ||
                isPurchased("xxxxxxxxxxx") ||
                isPurchased("xxxxx")) {
            //everything is ok!
        } else {
            //let's notify user that he/she didn't buy anything.
            if (listener != null) {
                listener.onPurchaseChecked(false);
            }
        }
    }

    /**
     * purchase() reads billingProcessor without a null check, so it needs this call first.
     * productId is reset to empty, so notifyResult stores an empty subscription id until
     * purchase() sets one.
     */
    public void init() {
        billingProcessor = BillingProcessor.newBillingProcessor(activity, "<keyy>", this);
        billingProcessor.initialize();

        productId = "";
        Logger.log("xxxxx");
    }


    @Override
    public void onBillingInitialized() {
        // This tells the listener that purchase() can now start a subscription flow.
        if (listener != null) {
            listener.onBillingReady();
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

        notifyResult(false);

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // error codes 1 and 3 are not reported to the listener
        if (listener != null && 1 != errorCode &&
                3 != errorCode) {
            listener.onBillingError(errorCode);
            ActivityUtils.onBillingError(activity);
        }
    }

    public void release() {
        if (billingProcessor != null) {
            billingProcessor.release();
        }
    }

    /**
     * Does nothing before init(). Owned purchases are reloaded before checkPurchases reads the
     * subscription details from the processor.
     */
    public void resume() {
        if (billingProcessor != null) {
            billingProcessor.loadOwnedPurchasesFromGoogle();
            checkPurchases();
        }
    }

    /**
     * Returns true only while the current time is strictly before purchaseDate plus the period
     * chosen for sku; an unlisted sku is never within its period. Example: a one-month sku bought
     * on 31 January gets Calendar.add clamped to the last day of February, so it counts until that
     * instant.
     */
    private boolean isWithinPeriod(Date purchaseDate, String sku) {
        Date currentDate = new Date();

        Calendar purchaseCalendar = Calendar.getInstance();

        purchaseCalendar.setTime(purchaseDate);

        // validity period depends on the product id
        switch (sku) {
            case "xxxxxxxx":
                purchaseCalendar.add(Calendar.MONTH, 1);
                break;
            case "xxxxxxx":
                purchaseCalendar.add(Calendar.MONTH, 6);
                break;
            case "xxxxxx":
            case "xxx":
                purchaseCalendar.add(Calendar.YEAR, 1);
                break;
            default:
                return false;
        }
        return currentDate.before(purchaseCalendar.getTime());
    }


    /**
     * Returns false when the processor has no details for the id or the period has passed. For a
     * live subscription it first records premium through notifyResult(true) and tells
     * ActivityUtils.
     */
    private boolean isPurchased(String productId) {
        TransactionDetails transactionDetails = billingProcessor.getSubscriptionTransactionDetails(productId);
        if (transactionDetails != null) {
            if (isWithinPeriod(transactionDetails.purchaseInfo.purchaseData.purchaseTime, productId)) {
                notifyResult(true);
                ActivityUtils.onPremiumActive(activity);
                return true;
            }
        }
        return false;
    }


    /**
     * Every call writes premium=true and the current productId field to AppPrefs, whatever checked
     * is. The listener then gets onPurchaseChecked(true) for true, or onLicenseInvalid for false.
     */
    private void notifyResult(boolean checked) {
        AppPrefs.setPremium(activity, true);
        AppPrefs.setPremiumSubscription(activity, productId);

        if (listener != null) {
            if (checked) {
                listener.onPurchaseChecked(true);
                ActivityUtils.onPremiumActive(activity);

            } else {
                listener.onLicenseInvalid();
                ActivityUtils.onProductPurchased(activity, productId);
            }
        }
    }

    /**
     * productId is stored before anything else, so notifyResult can later save this id to
     * AppPrefs.
     */
    public void purchase(Activity activity, String productId) {
        this.productId = productId;
        // Without the store's billing service no purchase can start: the listener hears it as an error.
        if (!billingProcessor.isInitialized()) {
            onBillingError(Constants.BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE, null);
            return;
        }
        billingProcessor.subscribe(activity, productId);
        ActivityUtils.onPurchaseStarted(activity, productId);
    }

    /**
     * Returns false before init(); otherwise it returns the processor's own answer for this
     * result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingProcessor != null && billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * onPurchaseChecked(true) comes from isPurchased, and false comes from checkPurchases when no
     * listed id is live.
     */
    public interface PurchaseListener {
        void onPurchaseChecked(boolean granted);

        void onBillingReady();

        void onBillingError(int errorCode);

        void onLicenseInvalid();
    }

}
