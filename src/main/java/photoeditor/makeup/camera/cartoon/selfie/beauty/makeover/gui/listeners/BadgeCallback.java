/*
 * Receives a row click with its position and the holder's anchor view.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners;

import android.view.View;

public interface BadgeCallback {

  void onItemClick(View view, int position, View anchorView);
}
