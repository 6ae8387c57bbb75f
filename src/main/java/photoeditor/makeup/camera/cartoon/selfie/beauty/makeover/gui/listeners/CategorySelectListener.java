/*
 * Callback for choosing a category by its position.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners;

import org.json.JSONException;

public interface CategorySelectListener {

    /**
     * Implementations may throw JSONException, so callers must catch or propagate it.
     */
    void onCategorySelected(int index) throws JSONException;

}
