/*
 * Abstract base that joins AppCompatImageView with ImageViewCallbacks; each constructor only
 * passes its arguments to the superclass, and callbacks that ImageView does not already supply are
 * left to subclasses.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public abstract class BaseImageViewImp extends AppCompatImageView implements ImageViewCallbacks {

    public BaseImageViewImp(Context context) {
        super(context);
    }

    public BaseImageViewImp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseImageViewImp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
