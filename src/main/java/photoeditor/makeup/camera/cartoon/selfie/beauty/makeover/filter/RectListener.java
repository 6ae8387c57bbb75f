/*
 * A callback interface whose one method receives the changed Rect.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter;

import android.graphics.Rect;

public interface RectListener {
    public void onRectChanged(Rect rect);
}
