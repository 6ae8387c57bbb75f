/*
 * Turns each analytics event into one log line through a single private helper, so each public
 * method only names its event and an optional detail. None of the event methods read their Context
 * argument. Only showMessage uses its context, to display a short toast.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import lib.log.Logger;

/**
 * The app's analytics events. No analytics service is on board, so each event is written to the log.
 */
public class ActivityUtils {

    /**
     * The detail is formatted with %s, so a boolean or int prints as text, as in "event
     * onboarding_video_watched 2", and an empty detail leaves a trailing space.
     */
    private static void event(String name, Object detail) {
        Logger.info("event %s %s", name, detail);
    }

    public static void applySticker(Context c, String sticker) { event("apply_sticker", sticker); }

    public static void logBackClicked(Context c) { event("back_clicked", ""); }

    public static void logCompareTouched(Context c) { event("compare_touched", ""); }

    public static void logFaceDetectionStarted(Context c) { event("face_detection_started", ""); }

    public static void logFiltersClicked(Context c) { event("filters_clicked", ""); }

    public static void logFirstCategoryOpened(Context c) { event("first_category_opened", ""); }

    public static void logMultipleFaces(Context c) { event("multiple_faces", ""); }

    public static void logPremiumScreenShown(Context c) { event("premium_screen_shown", ""); }

    public static void logRedo(Context c) { event("redo", ""); }

    public static void logSaveClicked(Context c) { event("save_clicked", ""); }

    public static void logSecondCategoryOpened(Context c) { event("second_category_opened", ""); }

    public static void logSecondShowcase(Context c) { event("second_showcase", ""); }

    public static void logShowcaseBackward(Context c) { event("showcase_backward", ""); }

    public static void logShowcaseFilter(Context c) { event("showcase_filter", ""); }

    public static void logShowcaseForward(Context c) { event("showcase_forward", ""); }

    public static void logTutorialFinished(Context c) { event("tutorial_finished", ""); }

    public static void logUndo(Context c) { event("undo", ""); }

    public static void logPurchase(Context c, String sku) { event("purchase", sku); }

    public static void logShareEvent(Context c, String packageName) { event("share", packageName); }

    public static void onBillingError(Context c) { event("billing_error", ""); }

    public static void onBillingFailed(Context c) { event("billing_failed", ""); }

    public static void onFiltersShown(Context c) { event("filters_shown", ""); }

    /**
     * Logs only the view's simple class name; a null view throws a NullPointerException here.
     */
    public static void onHintShown(Context c, View view) { event("hint_shown", view.getClass().getSimpleName()); }

    public static void onOnboardingVideoWatched(Context c, int page) { event("onboarding_video_watched", page); }

    public static void onPremiumActive(Context c) { event("premium_active", ""); }

    public static void onProductPurchased(Context c, String sku) { event("product_purchased", sku); }

    public static void onPurchaseRestored(Context c) { event("purchase_restored", ""); }

    public static void onPurchaseStarted(Context c, String sku) { event("purchase_started", sku); }

    /**
     * Joins the two parts as "transform: message"; a null part prints as "null".
     */
    public static void reportError(Context c, String transform, String message) { event("artbot_error", transform + ": " + message); }

    public static void reportSelection(Context c, String label) { event("crop_selection", label); }

    /**
     * Only logs the choice; nothing in this class switches logging on or off.
     */
    public static void setAccepted(Context c, boolean accepted) { event("analytics_accepted", accepted); }

    /**
     * Unlike the other methods this shows UI, and Toast.show needs a thread with a Looper,
     * normally the main thread.
     */
    public static void showMessage(Context c, String message) {
        Toast.makeText(c, message, Toast.LENGTH_SHORT).show();
    }
}
