/*
 * Reports the chosen FilterItem together with its position in the list.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.model.FilterItem;

public interface FilterListener {
    void onFilterSelected(FilterItem filter, int position);
}
