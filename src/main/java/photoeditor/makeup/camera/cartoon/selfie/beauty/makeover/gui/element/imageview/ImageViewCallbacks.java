/*
 * Declares what an editing image view accepts: the active tool, a touch listener and several
 * control panels, plus calls to show or hide loading, lock movement, reset the view and reset or
 * refresh zoom.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.ImageTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.DetailToolsBar;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;

public interface ImageViewCallbacks {

    void setTool(ImageTool tool);

    void setToolTouchListener(View.OnTouchListener listener);

    void setTabBar(ConstraintLayout tabBar);

    void setIntensityLayout(RelativeLayout layout);

    void hideLoading();

    /**
     * invalidate and setImageBitmap match public methods of ImageView, so an AppCompatImageView
     * subclass such as BaseImageViewImp meets them without writing them.
     */
    void invalidate();

    void setDetailToolsBar(DetailToolsBar detailToolsBar);

    void setFilterToolsBar(FilterToolsBar filterToolsBar);

    void resetView();

    /**
     * Sets the picture back to its fitted size.
     */
    void resetZoom();

    /**
     * Redraws with the stored zoom.
     */
    void refresh();

    void setLockMovement(boolean lock);

    void setImageBitmap(Bitmap newBitmap);

    void setHorizontalSeekBarLayout(RelativeLayout horizontalSeekBarLayout);

    void showLoading();
}
