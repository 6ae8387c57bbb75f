/*
 * Receives purchase callbacks from BaseActivity.onActivityResult for MainActivity. onImmersiveMode
 * hides system UI over the welcome dialog on every purchase result. onPurchased dismisses that
 * dialog and then runs the same handler as a manual close.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import lib.log.Logger;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.DialogUtils;

/**
 * Ferme le welcome dialog quand l'achat arrive
 */

class MainPurchaseListener implements BaseActivity.PurchaseListener {
  final MainActivity activity;

  MainPurchaseListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPurchased(String sku) {
    Logger.debug("onUserIsPremium! welcomeDialog from MainActivity");
    // Assumes welcomeDialog is already set on the activity when a purchase result arrives.
    activity.welcomeDialog.dismiss();
    activity.onWelcomeDialogDismissed();
  }



  @Override
  public void onImmersiveMode() {
    DialogUtils.hideSystemUI(activity.welcomeDialog);
  }

}
