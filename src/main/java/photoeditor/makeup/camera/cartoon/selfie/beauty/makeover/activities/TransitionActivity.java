/*
 * Adds slide animations to navigation between activities. Starting an activity slides the new
 * screen in from the right, and finishing or pressing back slides in from the left. Each override
 * calls overridePendingTransition right after the matching super call.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import android.content.Intent;
import android.os.StrictMode;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

/**
 * Activité qui anime l'ouverture et la fermeture des activités par un glissement latéral
 */

public class TransitionActivity extends BaseActivity {

  protected void openTransition() {
    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
  }

  protected void closeTransition() {
    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
  }

  @Override
  public void finish() {
    super.finish();
    closeTransition();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    closeTransition();
  }

  @Override
  public void startActivity(Intent intent) {
    super.startActivity(intent);
    openTransition();
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    // Installs an empty VM policy before each launch for a result, replacing any StrictMode VM
    // checks set earlier in the process.
    StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
    StrictMode.setVmPolicy(vmPolicy);
    super.startActivityForResult(intent, requestCode);
    openTransition();
  }
}
