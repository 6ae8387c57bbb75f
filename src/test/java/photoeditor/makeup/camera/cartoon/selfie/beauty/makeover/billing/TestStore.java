/*
 * Serves the in-app billing AIDL interface to the app under Robolectric. install binds an instance
 * to the store's bind intent. Every buy-intent call records its product in asked and returns a
 * PendingIntent, unless that product is owned. answerPurchase later delivers a successful purchase
 * to the activity that launched the PendingIntent. owned is the one shared setting: it makes
 * getBuyIntent refuse and makes subscription queries report a purchase.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * A test's own billing service: it stands where the store's billing service would, answers the
 * billing library's calls, and hands out a buy intent for every purchase asked of it. Nothing is
 * owned until a test answers a purchase itself (answerPurchase).
 */
public class TestStore extends IInAppBillingService.Stub {
    /**
     * The action the shadow application matches, together with the store package, when the app
     * binds the billing service.
     */
    public static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

    /** The products asked for, in order. */
    public final List<String> asked = new ArrayList<>();

    /** A product the store says this user already owns (it answers its buy intent with code 7). */
    public String owned;

    /** Binds this service for the billing library's bind intent. */
    public static TestStore install() {
        TestStore store = new TestStore();
        Application app = RuntimeEnvironment.getApplication();
        // Registers the binder with the application's shadow, so a bindService call with exactly
        // this action and package connects to this instance. A test must install before the app
        // binds.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                store);
        return store;
    }

    /** The store's answer to the last buy intent: the purchase went through. */
    public static void answerPurchase(Activity activity, String sku) {
        Intent data = new Intent();
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", purchaseData(sku));
        data.putExtra("INAPP_DATA_SIGNATURE", "");
        // Uses the request code of the activity's last startIntentSenderForResult, so the buy
        // intent must have been launched first. The activity's onActivityResult receives response
        // code 0 with the JSON and an empty signature.
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                Activity.RESULT_OK, data);
    }

    /** The store's record of a purchase made now (it is signed by no one). */
    private static String purchaseData(String sku) {
        // purchaseTime is the current clock and the package is the test application's own.
        // purchaseState 0 and autoRenewing true are fixed.
        return "{\"orderId\":\"test-order\",\"packageName\":\"" + RuntimeEnvironment.getApplication().getPackageName()
                + "\",\"productId\":\"" + sku + "\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":0,\"developerPayload\":\"\",\"purchaseToken\":\"test-token\",\"autoRenewing\":true}";
    }

    /**
     * Every reply starts from response code 0, and callers add their payload or overwrite the
     * code.
     */
    private static Bundle ok() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        Bundle bundle = ok();
        // The details list is always empty, whatever products are asked for.
        bundle.putStringArrayList("DETAILS_LIST", new ArrayList<>());
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        // Recorded before the owned check, so refused purchases show up in asked too.
        asked.add(sku);
        Bundle bundle = ok();
        // A null owned never equals a product, so nothing is refused until a test sets it.
        if (sku.equals(owned)) {
            bundle.putInt("RESPONSE_CODE", 7);
            return bundle;
        }
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        // Request code 0 and FLAG_IMMUTABLE, built on the test application.
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, buy,
                PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
        Bundle bundle = ok();
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        // Only subscription queries report the owned product, and an in-app query gets three empty
        // lists. The three lists are parallel, with one entry per purchase at the same index.
        if (owned != null && "subs".equals(type)) {
            skus.add(owned);
            data.add(purchaseData(owned));
            signatures.add("");
        }
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String token) {
        return 0;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String sku,
                                            String type, String payload) {
        // Replacement purchases go through getBuyIntent, so they are recorded and refused in the
        // same way.
        return getBuyIntent(apiVersion, packageName, sku, type, payload);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String payload,
                                          Bundle extraParams) {
        // Extra-parameter purchases also go through getBuyIntent, with extraParams ignored.
        return getBuyIntent(apiVersion, packageName, sku, type, payload);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String token, Bundle extraParams) {
        // History is the same answer as the current purchases.
        return getPurchases(apiVersion, packageName, type, token);
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return 0;
    }
}
