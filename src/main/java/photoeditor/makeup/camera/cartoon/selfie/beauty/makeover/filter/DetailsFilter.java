/*
 * Runs the native details filter from JniTools in place on the destination Mat and returns it,
 * using neither src nor region. The other overrides do nothing.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.selfie.fix.engine.JniTools.JniTools;

import org.opencv.core.Mat;

public class DetailsFilter extends MatImageTool
{
    @Override
    public Mat processRegion(Mat src, Mat dst, org.opencv.core.Rect region)
    {
        // The native call writes into dst itself, so the Mat returned is the one passed in.
        JniTools.detailsFilter(dst.getNativeObjAddr());
        return dst;
    }

    @Override
    public void prepare()
    {

    }

    @Override
    public Bitmap apply(Bitmap mutableDestinationImage)
    {
        return mutableDestinationImage;
    }

    @Override
    public void setPreviewMode(boolean previewMode)
    {

    }

    @Override
    public Rect getBounds()
    {
        return null;
    }
}
