/*
 * A SurfaceView set up in its constructor to sit above the window with a transparent pixel format,
 * so only what is drawn on it shows.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A see-through surface over the picture; FilterToolsBar draws the brush circle on it.
 */
public class TransparentCanvas extends SurfaceView {

    public TransparentCanvas(Context context) {
        this(context, null);
    }

    public TransparentCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A SurfaceView sits behind its window by default, where the picture would cover anything
        // drawn on it.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
    }
}
