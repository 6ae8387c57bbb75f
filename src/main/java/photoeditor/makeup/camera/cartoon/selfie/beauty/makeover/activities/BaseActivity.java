/*
 * Keeps the system bars hidden and handles purchase results for every activity built on it.
 * onCreate posts a runnable that reapplies the immersive flags and reposts itself every 1500 ms
 * until onDestroy clears the handler, and onResume reapplies them at once. onActivityResult reads
 * the RESPONSE_CODE extra for request code 32459. A code of 0 stores premium in AppPrefs, marks
 * the shared FaceEditState dirty, and notifies purchaseListener. A code of 7 only shows a
 * processing toast. Subclasses assign purchaseListener to hear about the result.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import lib.log.Logger;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ActivityUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.AppPrefs;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.BillingErrors;

/**
 * Activité de base qui impose le mode immersif peu importe quand l'activité est présentée
 */

public abstract class BaseActivity extends AppCompatActivity {

  /**
   * Set by subclasses and cleared after a successful purchase, so onPurchased fires at most once
   * per assignment.
   */
  protected PurchaseListener purchaseListener = null;
  /**
   * Bound to the looper of the thread that builds the activity. It is shared by the repeating
   * runnable in onCreate and the cleanup in onDestroy.
   */
  private final Handler immersiveHandler = new Handler();
  public interface PurchaseListener {
    void onPurchased(String sku);


    /**
     * The default only logs. It runs for every result of the purchase request, before the response
     * code is checked.
     */
    default void onImmersiveMode() {
      Logger.debug("setImmersiveMode");
    };
  }

  public void applyImmersiveMode() {
    // While AppPrefs reports a first edit image, the flags are not set. Because the runnable keeps
    // calling this, they take effect within about 1.5 s once that pref changes.
    if( !AppPrefs.isFirstEditImage(this)) {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
  }

  /**
   * Traite le résultat de l'achat et toute la logique qui va avec
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.info("RESULT / BASE requestCode %s, resultCode %s, data %s" , requestCode , resultCode , data);

    if(data != null) {
      Logger.info("Intent data %s", data.getExtras());
      // An intent without this extra reads as 0 and so takes the success branch below.
      int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
      String responseCodeDescription = BillingErrors.describe(responseCode);
      Logger.info("Intent data responseCode %s - %s", responseCode, responseCodeDescription);
      // Only this request code is handled here; other results are just logged.
      if (requestCode == 32459) {
        try {

          Logger.debug("this.getClass().getSimpleName(): current_activity: %s", this.getClass().getSimpleName());
          Logger.debug("instanceof MainActivity: %s", this instanceof MainActivity);
          Logger.debug("instanceof StartActivity: %s", this instanceof StartActivity);
          Logger.debug("instanceof ToolActivity: %s", this instanceof ToolActivity);
          Logger.debug("instanceof FiltersActivity: %s", this instanceof FiltersActivity);
          Logger.debug("instanceof SettingActivity: %s", this instanceof SettingActivity);

          // Called before the response code is checked, so listeners can re-hide system UI over
          // their dialogs whatever the outcome.
          if( this.purchaseListener != null)
            this.purchaseListener.onImmersiveMode();

          if (responseCode == 0) { // succès
            ActivityUtils.logPurchase(this, "photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.year.andtrial");
            String message = getString(R.string.premium_message);
            Logger.debug("message: %s", message);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            // make a toast

            FaceEditState.getInstance().isDirty = true;

            // Both values are stored in AppPrefs, so premium survives beyond this activity.
            AppPrefs.setPremium(this, true);
            AppPrefs.setPremiumSubscription(this, "photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.year.andtrial");

            // The listener is dropped after use, so a later result does not notify it again.
            if( purchaseListener != null) {
              purchaseListener.onPurchased("photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.year.andtrial");
              purchaseListener = null;
            }
          }
          else if( responseCode == 7 ) {
            String message = "Your order is processing, your item will be available in a few minutes.";
            Logger.debug("message: %s", message);
            Toast.makeText( this , message , Toast.LENGTH_LONG).show();
          }
        } catch (Exception e) {
          // Any exception in the purchase handling is logged and swallowed, so the activity keeps
          // running.
          Logger.error(e, "onActivityResult: PURCHASE_FLOW_REQUEST_CODE");
        }
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // réapplique le mode immersif toutes les 1,5 secondes, jusqu'à onDestroy
    final Runnable r = new Runnable()
    {
      public void run()  {
        applyImmersiveMode();
        // Reposting itself keeps the loop alive until onDestroy removes it.
        immersiveHandler.postDelayed(this,1500);
      }
    };
    immersiveHandler.post(r);
    // Keeps the screen on for as long as this window is shown.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  @Override
  protected void onDestroy() {
    // A null token removes every pending message and runnable, which ends the repeating task and
    // drops its hold on the activity.
    immersiveHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
    applyImmersiveMode();
  }
}
