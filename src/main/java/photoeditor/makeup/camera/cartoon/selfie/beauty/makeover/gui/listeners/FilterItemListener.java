/*
 * A single callback taking the clicked view and its adapter position.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners;

import android.view.View;

public interface FilterItemListener {
    void onItemClick(View view, int position);
}
