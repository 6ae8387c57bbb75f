/*
 * Shows one of several premium-upgrade layouts, and onCreate chooses the behavior from which views
 * the layout contains. A try-now layout forwards its tap to the caller's click listener. The
 * premium-filters banner sits at the screen bottom and opens a full-screen purchase dialog. Other
 * layouts get no-thanks and upgrade handlers plus the purchase setup, which stores a new
 * PurchaseManager in the shared FaceEditState.renderer and starts it. onPurchaseClicked buys
 * through that stored renderer, and billing results update FaceEditState.isDirty and report back
 * through toasts, the activity result and the OnboardingListener.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.SuperToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.app.onboarding.OnboardingListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.app.onboarding.WelcomeDialog;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ActivityUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.BillingErrors;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.StatusBarUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ViewUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.billing.PurchaseManager;

public class PremiumDialog extends Dialog {

  /**
   * This is never reassigned in this class, so the window takes 90% of the screen width and the
   * immersive flags depend only on fullScreen.
   */
  private float widthRatio = 0.9f;
  /**
   * Used for resources, strings and toasts; the purchase paths cast it to Activity, so it must be
   * an Activity whenever a purchase view is used.
   */
  private Context context;
  private int layoutId;
  /**
   * Receives onSkipped when the user closes the purchase screen or billing fails; it may be null.
   */
  private OnboardingListener callback;
  /**
   * Called by the try-now button before the dialog dismisses; it may be null.
   */
  private View.OnClickListener clickListener;

  /**
   * Set only through the three-argument constructor; when true it skips the width setLayout and
   * turns on the immersive system UI flags.
   */
  private boolean fullScreen = false;

  public PremiumDialog(Context context, int layoutId) {
    super(context);
    this.context = context;
    this.layoutId = layoutId;
  }
  
  /**
   * Starts the subscription purchase through the shared renderer, which setupPurchaseViews
   * creates; if none is stored, nothing happens. Exceptions from the purchase call are logged and
   * swallowed, but the Activity cast happens before the try, so a non-Activity context throws.
   */
  private void onPurchaseClicked(View view) {
    final Activity activity = (Activity) context;
    ViewUtils.disableBriefly(view);
    try {
      Timber.i("GlobalObject.getInstance().inAppBillingHelper %s", FaceEditState.getInstance().renderer);
      if (FaceEditState.getInstance().renderer != null) {
        
        FaceEditState.getInstance().renderer.purchase(activity,
            "photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.year.andtrial");
      }
    } catch (Exception e) {
      Timber.e(e);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final Window window = getWindow();
    
    // With no window, onCreate stops before inflating the layout, so no buttons are wired.
    if (window == null) {
      return;
    }
    // The transparent background lets the layout's own shape show, and the rest of the screen is
    // dimmed to 60%.
    window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    window.setDimAmount(0.6f);

    // This is requested before setContentView, because Android throws if a window feature is
    // requested after content is added.
    requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
    setContentView(layoutId);
    // This is the default for all layouts; the banner branch turns outside-touch cancel back on.
    setCanceledOnTouchOutside(false);
    setOnShowListener(new OnShowListener() {

      @Override
      public void onShow(DialogInterface dialog) {
      }
    });

    window.setWindowAnimations(R.style.DialogAnimation);
    window.setGravity(Gravity.CENTER);
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    // For example, a 1080 px wide screen gives 972 px; the height wraps the content unless
    // widthRatio is exactly 1.
    int width = (int) (displayMetrics.widthPixels * widthRatio);
    Timber.i("displayMetrics.widthPixels %s", displayMetrics.widthPixels);
    Timber.i("displayMetrics.heightPixels %s", displayMetrics.heightPixels);
    // Full-screen dialogs keep the size their full-screen theme gives them.
    if (!fullScreen) window.setLayout(width, widthRatio == 1f ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
    
    // Hides the status and navigation bars and lays content out behind them; in immersive mode the
    // user can swipe the bars back.
    if (widthRatio == 1f || fullScreen) {
      window.getDecorView()
          .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    // The layout type is judged by which views it contains, and a try-now button takes precedence
    // over the layoutId check below.
    final TextView view = (TextView) findViewById(R.id.dialog_action_try_now);
    if (view != null) {
      // The back button cannot close this variant, so only the try-now button does.
      setCancelable(false);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Timber.d("TRY NOW - R.id.dialog_action_try_now");
          if (clickListener != null) {
            clickListener.onClick(v);
          }
          PremiumDialog.this.dismiss();
        }
      });
    } else if (layoutId == R.layout.banner_unlock_premium_filters) {
      final View containerLayout = findViewById(R.id.container_unlock_premium_filters);

      // Posted so it runs after the container has been laid out; the gravity change only takes
      // effect once the attributes are set back on the window.
      containerLayout.post(new Runnable() {
        @Override
        public void run() {
          WindowManager.LayoutParams layoutParams = window.getAttributes();
          layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
          Timber.d("containerHeight %s", containerLayout.getHeight());
          Timber.d("layoutParams.height %s", layoutParams.height);
          Timber.d("layoutParams.x %s", layoutParams.x);
          Timber.d("layoutParams.y %s", layoutParams.y);
          window.setAttributes(layoutParams);
        }
      });
      
      // Unlike the other layouts, the banner closes on a tap outside it.
      setCanceledOnTouchOutside(true);

      findViewById(R.id.tv_free_trial).setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          // Opens a separate full-screen purchase dialog while this banner stays open.
          new PremiumDialog(context, R.layout.screen_purchase_screen_first, true).show();
        }
      });
      
      TextView tv_secondary_text = (TextView) findViewById(R.id.tv_secondary_text);
      // Adds the underline flag while keeping the existing paint flags.
      tv_secondary_text.setPaintFlags(tv_secondary_text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
      tv_secondary_text.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          Style style = new Style();
          SuperToast supertoast = SuperActivityToast.create(context, style, 1);
          supertoast.setText(context.getString(R.string.premium_filters_are_for_subscribed_users_only));
          supertoast.setDuration(2750);
          supertoast.setFrame(2);
          supertoast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("03A9F4"));
          supertoast.setAnimations(4);
          supertoast.show();
        }
      });

      final TextView textView = (TextView) findViewById(R.id.tv_primary_text);

      final String titleText = context.getString(R.string.unlock_premium_filters);
      final SpannableString ss = new SpannableString(titleText);

      // DOTALL lets the surrounding wildcards cross line breaks in the string, and group 1
      // captures the fixed phrase itself.
      Pattern pattern = Pattern.compile(".*(Makeup Camera Cartoon Selfie Pro).*", Pattern.DOTALL);

      Matcher matcher = pattern.matcher(titleText);
      // The span enlarges just that phrase by 5%; if the phrase is missing, the layout's own text
      // is kept.
      if (matcher.find()) {
        ss.setSpan(new RelativeSizeSpan(1.05f), matcher.start(1), matcher.end(1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(ss);
      }

    } else {
      final View noThanksView = findViewById(R.id.tv_magic_no_thanks);
      Timber.i("noThanks %s", noThanksView);
      // A layout without a no-thanks view gets no handler for it or for the upgrade view, but it
      // still reaches setupPurchaseViews.
      if (noThanksView != null) {
        noThanksView.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            PremiumDialog.this.dismiss();
          }
        });

        findViewById(R.id.dialog_upgrade_action).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // This dialog closes first, then a new full-screen instance with the first purchase
            // screen layout runs this same onCreate.
            PremiumDialog.this.dismiss();
            new PremiumDialog(context, R.layout.screen_purchase_screen_first, true).show();

          }
        });
      }

      setupPurchaseViews();
    }
  }

  public PremiumDialog(Context context, int layoutId, boolean fullScreen) {
    // The full-screen theme supplies the size and removes the title, so onCreate skips setLayout
    // for this instance.
    super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    this.context = context;
    this.layoutId = layoutId;
    this.fullScreen = fullScreen;

  }

  private void setupPurchaseViews() {

    // All the setup below depends on this view: a layout without the close icon gets no billing,
    // continue button or thumbnail wiring.
    final View closeIcon = findViewById(R.id.iv_icon_x);
    // this view may be not available in XML
    if (closeIcon != null) {
      // The Handler is bound to the thread running onCreate. The icon appears after one second and
      // then fades in over another second with a decelerating curve.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          closeIcon.setVisibility(View.VISIBLE);
          Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
          animation1.setInterpolator(new DecelerateInterpolator());
          animation1.setDuration(1000);
          closeIcon.setAnimation(animation1);
        }
      }, 1000);
      // The back button cannot dismiss the purchase screen; the close icon and the billing
      // outcomes are the only ways out.
      setCancelable(false);

      final boolean deviceHasNotchDisplay = StatusBarUtils.hasNotch(context);
      Timber.i("deviceHasNotchDisplay %s", deviceHasNotchDisplay);

      final ImageView purchaseBackground = (ImageView) findViewById(R.id.iv_purchase_background);
      // On a device without a notch, the background image content is scrolled 20 px vertically.
      if (!deviceHasNotchDisplay) {
        purchaseBackground.setScrollY(20);
      }
      
      closeIcon.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          // Dismisses first, then tells the callback that the offer was skipped.
          PremiumDialog.this.dismiss();

          if (callback != null) {
            callback.onSkipped();
          }
        }
      });

      closeIcon.setOnLongClickListener(new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
          // A long press shows a hint toast and returns true, which consumes the long click so the
          // tap handler does not also fire.
          ViewUtils.showCustomToast(view, context.getString(R.string.str_close), context);
          return true;
        }
      });

      final Activity activity = (Activity) context;

      // Replaces any renderer stored earlier in the shared state; onPurchaseClicked and every
      // other reader of FaceEditState see this one from now on.
      FaceEditState.getInstance().renderer = new PurchaseManager(new PurchaseManager.PurchaseListener() {

        @Override
        public void onBillingReady() {

          Timber.w("onBillingInitialized2");
        }

        @Override
        public void onPurchaseChecked(final boolean success) {
          // A restore is reported only on success, but isDirty is set either way, so a failed
          // check sets it to false.
          if(success) {
            ActivityUtils.onPurchaseRestored(context);
          }

          FaceEditState.getInstance().isDirty = success;

          try {
            Style style = new Style();
            SuperToast supertoast = SuperActivityToast.create(context, style, 1);
            supertoast.setText(context.getString(success ? R.string.premium_message : R.string.premium_no_purchase));
            supertoast.setDuration(2000);
            supertoast.setFrame(2);
            // The text and the color both depend on success, and the dismiss listener below acts
            // only on success.
            supertoast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor(success ? "4CAF50" : "F44336"));
            // After a successful check, once the toast is dismissed, the callback returns RESULT_OK with the "purchased"
            // extra and finishes the activity.
            supertoast.setOnDismissListener((clickedView, token) -> {
              if (success) {
                Intent intent = new Intent();
                intent.putExtra("purchased", true);

                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                
                PremiumDialog.this.dismiss();
              }
            });
            supertoast.setAnimations(4);
            supertoast.show();
          } catch (Exception e) {
            Timber.e(e);
          }
        }

        @Override
        public void onLicenseInvalid() {
          // Sets isDirty to true and shows the same premium message as a successful check. When
          // the toast goes away the dialog closes, but the activity is not finished here.
          FaceEditState.getInstance().isDirty = true;
          try {
            Style style = new Style();
            SuperToast supertoast = SuperActivityToast.create(context, style, 1);
            supertoast.setText(context.getString(R.string.premium_message));
            supertoast.setDuration(2000);
            supertoast.setFrame(2);
            supertoast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("4CAF50"));
            supertoast.setOnDismissListener((clickedView, token) -> PremiumDialog.this.dismiss());
            supertoast.setAnimations(4);
            supertoast.show();
          } catch (Exception e) {
            Timber.e(e);
          }
        }

        @Override
        public void onBillingError(final int errorCode) {
          // The toast, the dismiss and onSkipped run through runOnUiThread. Each step has its own
          // catch, so a failing toast still lets the dialog close and the callback fire.
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              try {
                Style style = new Style();
                SuperToast supertoast = SuperActivityToast.create(context, style, 1);
                // BillingErrors.describe turns the numeric code into the text appended after the
                // generic billing error string.
                supertoast.setText(context.getString(R.string.in_app_billing_error) + " error code: " + BillingErrors.describe(errorCode));
                supertoast.setDuration(2000);
                supertoast.setFrame(2);
                supertoast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("F44336"));
                supertoast.setAnimations(4);
                supertoast.show();
              } catch (Exception e) {
                Timber.e(e);
              }

              PremiumDialog.this.dismiss();
              
              try {
                if (callback != null) {
                  callback.onSkipped();
                }
              } catch (Exception e) {
                Timber.e(e);
              }
            }
          });
          
          // This runs at once on the calling thread, so unless that is the UI thread it may run
          // before the toast and dismiss above.
          ActivityUtils.onBillingFailed(context);
        }
      }, activity);

      // Started right after it is stored. onBillingReady only logs, so a purchase tap is not held
      // back until billing reports ready.
      FaceEditState.getInstance().renderer.init();
      
      TextView continueButton = (TextView) findViewById(R.id.continue_btn);
      continueButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onPurchaseClicked(view);
        }
      });

      GridLayout thumbnailsGrid = (GridLayout) findViewById(R.id.thumbnails_grid);
      // WelcomeDialog fills the grid and is given a listener that starts the purchase, the same as
      // the continue button.
      WelcomeDialog.populateThumbnails(context, thumbnailsGrid, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onPurchaseClicked(view);
        }
      });
    }

  }

  /**
   * Must be set before the user closes the purchase screen or billing fails, or onSkipped is not
   * delivered.
   */
  public void setCallback(OnboardingListener callback) {
    this.callback = callback;
  }
  
  /**
   * Only the try-now layout uses this, so set it before that button is tapped.
   */
  public void setClickListener(View.OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

}
