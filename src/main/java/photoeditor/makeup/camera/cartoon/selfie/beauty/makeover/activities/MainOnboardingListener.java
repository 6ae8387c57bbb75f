/*
 * Relays WelcomeDialog callbacks to MainActivity. Closing the dialog runs
 * onWelcomeDialogDismissed, and starting a purchase runs startPurchase. The class holds only the
 * activity reference and keeps no state of its own.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import lib.log.Logger;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.app.onboarding.WelcomeDialog;

/**
 * Listener de Onboarding
 */

class MainOnboardingListener implements WelcomeDialog.WelcomeListener {
  final MainActivity activity;

  MainOnboardingListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClosed() {
    Logger.debug("onDismissPurchaseDialogListener");
    activity.onWelcomeDialogDismissed();
  }
  @Override
  public void onPurchaseStarted() {
    activity.startPurchase();
  }
}
