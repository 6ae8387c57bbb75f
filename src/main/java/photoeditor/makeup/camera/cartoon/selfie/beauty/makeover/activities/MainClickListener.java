/*
 * Forwards a click to MainActivity.onSaveClicked and then calls ADD_Chalao on the activity's
 * meraAD, always in that order.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import android.view.View;

/**
 * Pour avoir un bouton d'action et de la publicité
 */
public final class MainClickListener implements View.OnClickListener {
  private final MainActivity activity;

  public MainClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.onSaveClicked(view);
    activity.meraAD.ADD_Chalao();
  }
}
