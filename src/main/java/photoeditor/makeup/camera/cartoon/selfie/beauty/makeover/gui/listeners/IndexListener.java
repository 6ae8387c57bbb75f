package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners;

import org.json.JSONException;

public interface IndexListener {

    /**
     * Implementations may throw JSONException, so callers must catch or propagate it.
     */
    void onIndexSelected(int index) throws JSONException;

}
