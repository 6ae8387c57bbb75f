/*
 * Runs a full-screen welcome screen that turns into a purchase screen. The first continue tap
 * swaps in the purchase background and texts, fades in a close icon and calls onPurchaseStarted.
 * Each later tap starts the yearly purchase through the PurchaseManager kept in FaceEditState's
 * renderer field. onCreate creates that manager through initBilling, and its callbacks show result
 * toasts, set FaceEditState.isDirty, and can finish the host Activity or close the dialog.
 * Thumbnail cells act as extra continue buttons. The context must be an Activity, since it is cast
 * for billing and purchases.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.app.onboarding;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.SuperToast;
import com.makeramen.roundedimageview.RoundedImageView;

import timber.log.Timber;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ActivityUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.BillingErrors;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.DialogUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.StatusBarUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ViewUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.billing.PurchaseManager;

public class WelcomeDialog extends Dialog
{
    private Context context;
    private WelcomeListener listener;
    private TextView continueButton;
    /**
     * False until the first continue tap. It decides whether a tap reveals the purchase screen or
     * starts a purchase.
     */
    private boolean purchaseStarted;
    private GridLayout thumbnailsGrid;

    /**
     * Uses a full-screen theme without a title bar. The listener is set later through setListener
     * and may stay null.
     */
    public WelcomeDialog(final Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.purchaseStarted = false;
        this.context = context;
    }

    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final Window getWindow = this.getWindow();
        // With no window the dialog stays empty: no layout, billing or listeners are set up.
        if (getWindow == null) {
            return;
        }
        getWindow.setBackgroundDrawable(new ColorDrawable(0));
        getWindow.setDimAmount(0.6f);
        this.requestWindowFeature(1);
        this.setContentView(R.layout.screen_welcome);
        this.setCanceledOnTouchOutside(false);
        getWindow.setWindowAnimations(R.style.DialogAnimation);
        getWindow.setGravity(17);
        getWindow.getDecorView().setSystemUiVisibility(3846);
        this.setCancelable(false);
        final boolean hasNotchV2 = StatusBarUtils.hasNotch(this.context);
        Timber.i("WelcomeDialog_deviceHasNotchDisplay %s", hasNotchV2);
        final ImageView imageView = (ImageView)this.findViewById(R.id.iv_welcome_background);
        // Without a notch, the background image's content is scrolled by 20 pixels.
        if (!hasNotchV2) {
            imageView.setScrollY(20);
        }
        // Billing is set up on every onCreate and replaces any earlier manager in FaceEditState.
        // It runs before the button is wired, so a purchase tap finds a manager.
        this.initBilling();
        this.continueButton = (TextView)this.findViewById(R.id.welcome_continue_btn);
        this.continueButton.setOnClickListener(view -> {
            ViewUtils.disableBriefly(this.continueButton);
            // On the second and later taps, a purchase starts only if a manager exists. Errors are
            // logged and the dialog stays open.
            if (this.purchaseStarted) {
                try {
                    Timber.i("GlobalObject.getInstance().inAppBillingHelper1 %s", FaceEditState.getInstance().renderer);
                    if (FaceEditState.getInstance().renderer != null) {
                        Timber.i("inAppBillingHelper1.subscribe");
                        FaceEditState.getInstance().renderer.purchase((Activity)this.context, "photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.year.andtrial");
                    }
                } catch (Exception ex) {
                    Timber.e(ex);
                }
            } else {
                // The first tap switches to the purchase state and reveals the price, the feature
                // text and, later, the close icon.
                this.purchaseStarted = true;
                imageView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.bg_purchase_screen_first));
                ((TextView)this.findViewById(R.id.tv_purchase_price)).setVisibility(View.VISIBLE);
                ((TextView)this.findViewById(R.id.welcome_to_selfix)).setVisibility(View.INVISIBLE);
                ((TextView)this.findViewById(R.id.unlock_all_features)).setVisibility(View.VISIBLE);
                final ImageView closeIcon = (ImageView)this.findViewById(R.id.iv_icon_x);
                // The close icon appears 2500 ms after the first tap and fades from transparent to
                // opaque over 1000 ms, so it is fully visible 3.5 s after the tap.
                new Handler().postDelayed(() -> {
                    closeIcon.setVisibility(View.VISIBLE);
                    final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setInterpolator(new DecelerateInterpolator());
                    alphaAnimation.setDuration(1000L);
                    closeIcon.setAnimation((Animation)alphaAnimation);
                }, 2500L);
                // Closing dismisses the dialog first, then notifies the listener, which may be
                // null.
                closeIcon.setOnClickListener(iconView -> {
                    this.dismiss();
                    if (this.listener != null) {
                        this.listener.onClosed();
                    }
                });
                // A long press shows the close label and consumes the event, so no click follows.
                closeIcon.setOnLongClickListener(iconView -> {
                    ViewUtils.showCustomToast(iconView, this.context.getString(R.string.str_close), this.context);
                    return true;
                });
                // Reported once, since this branch runs only while purchaseStarted is still false.
                if (this.listener != null) {
                    this.listener.onPurchaseStarted();
                }
            }
        });
        this.thumbnailsGrid = (GridLayout)this.findViewById(R.id.thumbnails_grid);
        // A thumbnail tap performs a continue click, so it follows the same two-step flow.
        populateThumbnails(this.context, this.thumbnailsGrid, view -> this.continueButton.performClick());
    }
    
    public void onWindowFocusChanged(final boolean b) {
        super.onWindowFocusChanged(b);
        Timber.d("WelcomeDialog hasFocus? %s", b);
        // Hides the system UI each time focus returns; losing focus does nothing here.
        if (b) {
            DialogUtils.hideSystemUI((Dialog)this);
        }
    }
    
    public void setListener(final WelcomeListener listener) {
        this.listener = listener;
    }
    
    private void initBilling() {
        // The cast throws a ClassCastException if the context is not an Activity. The Activity is
        // also used to set the result and finish.
        final Activity activity = (Activity)this.context;
        FaceEditState.getInstance().renderer = new PurchaseManager(new PurchaseManager.PurchaseListener() {
            @Override
            public void onPurchaseChecked(final boolean b) {
                // A found purchase is recorded as restored. isDirty then mirrors the result, true
                // or false.
                if (b) {
                    ActivityUtils.onPurchaseRestored(WelcomeDialog.this.context);
                }
                FaceEditState.getInstance().isDirty = b;
                try {
                    // Shows a green premium toast after a purchase and a red no-purchase toast
                    // otherwise. Toast failures are only logged.
                    final SuperToast toast = SuperActivityToast.create(WelcomeDialog.this.context, new Style(), 1);
                    toast.setText(WelcomeDialog.this.context.getString(b ? R.string.premium_message : R.string.premium_no_purchase));
                    toast.setDuration(2000);
                    toast.setFrame(2);
                    toast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor(b ? "4CAF50" : "F44336"));
                    // Only when a positive toast is dismissed does the host Activity finish with
                    // result -1 (RESULT_OK) and a purchased extra; the dialog then closes. A
                    // negative result leaves both open.
                    toast.setOnDismissListener((view, parcelable) -> {
                        if (b) {
                            final Intent intent = new Intent();
                            intent.putExtra("purchased", true);
                            activity.setResult(-1, intent);
                            activity.finish();
                            WelcomeDialog.this.dismiss();
                        }
                    });
                    toast.setAnimations(4);
                    toast.show();
                } catch (Exception ex) {
                    Timber.e(ex);
                }
            }
            
            @Override
            public void onBillingReady() {
                Timber.w("onBillingInitialized1");
            }
            
            @Override
            public void onBillingError(final int n) {
                // runOnUiThread runs the block at once when already on the UI thread and queues it
                // otherwise. The failure report below may therefore run before or after the toast
                // and dismissal.
                activity.runOnUiThread(() -> {
                    try {
                        final SuperToast toast = SuperActivityToast.create(WelcomeDialog.this.context, new Style(), 1);
                        toast.setText(WelcomeDialog.this.context.getString(R.string.in_app_billing_error) + " error code: " + BillingErrors.describe(n));
                        toast.setDuration(2000);
                        toast.setFrame(2);
                        toast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("F44336"));
                        toast.setAnimations(4);
                        toast.show();
                    }
                    catch (Exception ex) {
                        Timber.e(ex);
                    }
                    // The dialog closes and the listener is told even if the toast failed;
                    // listener exceptions are logged.
                    WelcomeDialog.this.dismiss();
                    try {
                        if (WelcomeDialog.this.listener != null) {
                            WelcomeDialog.this.listener.onClosed();
                        }
                    }
                    catch (Exception ex2) {
                        Timber.e(ex2);
                    }
                });
                ActivityUtils.onBillingFailed(WelcomeDialog.this.context);
            }
            
            @Override
            public void onLicenseInvalid() {
                // Handled the same way as a purchase of the yearly product: it is recorded,
                // isDirty is set true and a green premium toast is shown. The dialog closes when
                // the toast goes away, but the Activity is not finished.
                ActivityUtils.onProductPurchased(WelcomeDialog.this.context, "photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.year.andtrial");
                FaceEditState.getInstance().isDirty = true;
                try {
                    final SuperToast toast = SuperActivityToast.create(WelcomeDialog.this.context, new Style(), 1);
                    toast.setText(WelcomeDialog.this.context.getString(R.string.premium_message));
                    toast.setDuration(2000);
                    toast.setFrame(2);
                    toast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("4CAF50"));
                    toast.setOnDismissListener((view, parcelable) -> WelcomeDialog.this.dismiss());
                    toast.setAnimations(4);
                    toast.show();
                }
                catch (Exception ex) {
                    Timber.e(ex);
                }
            }
        }, activity);
        // init is called on the manager just stored, so FaceEditState already holds it while
        // billing starts up.
        FaceEditState.getInstance().renderer.init();
        Timber.w("end of initBilling GlobalObject.getInstance().inAppBillingHelper %s", FaceEditState.getInstance().renderer);
    }
    
    public static void populateThumbnails(final Context context, final GridLayout gridLayout, final View.OnClickListener onClickListener) {
        // Clearing first lets the grid be filled again without duplicate cells.
        gridLayout.removeAllViews();
        final String[] stringArray = context.getResources().getStringArray(R.array.features_in_purchase_screen);
        final TypedArray obtainTypedArray = context.getResources().obtainTypedArray(R.array.thumbnails_in_purchase_screen);
        final LayoutInflater from = LayoutInflater.from(context);
        // Always builds 8 cells, so both resource arrays need at least 8 entries. Cell i takes
        // thumbnail i and caption i.
        for (int i = 0; i < 8; ++i) {
            final ConstraintLayout viewGroup = (ConstraintLayout)from.inflate(R.layout.purchase_screen_thumbnail, (ViewGroup)gridLayout, false);
            ((RoundedImageView)viewGroup.findViewById(R.id.riv_thumbnail_image)).setImageDrawable(obtainTypedArray.getDrawable(i));
            ((TextView)viewGroup.findViewById(R.id.tv_caption)).setText((CharSequence)stringArray[i]);
            // Inflating with the grid as parent yields GridLayout params, so the cast holds. The
            // top margin is 50 pixels.
            final GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams)viewGroup.getLayoutParams();
            layoutParams.topMargin = 50;
            viewGroup.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
            viewGroup.setOnClickListener(onClickListener);
            gridLayout.addView((View)viewGroup);
        }
        // The typed array is recycled after the loop and must not be read afterwards.
        obtainTypedArray.recycle();
    }
    
    /**
     * onClosed follows a dismissal by the close icon or a billing error. onPurchaseStarted follows
     * the first continue tap.
     */
    public interface WelcomeListener
    {
        void onClosed();
        
        void onPurchaseStarted();
    }
}
