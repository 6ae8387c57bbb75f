/*
 * Handles a dialog button press. It first passes the dialog and the pressed button to
 * MainActivity.onLeaveConfirmed, then calls ADD_Chalao on the activity's meraAD.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import android.content.DialogInterface;

/**
 * Pour pouvoir avoir un bouton d'action et un peu de publicité
 */

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
  private final MainActivity activity;

  public MainDialogClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.onLeaveConfirmed(dialog, which);
    activity.meraAD.ADD_Chalao();
  }
}
