package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.opencv.core.Mat;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.MatImageTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;

/**
 * Tool of type STICKER that keeps no image state. processRegion, apply and getBounds all return
 * null, and setSource ignores its bitmap, so callers must handle null.
 */
public class StickerTool extends MatImageTool {

    public StickerTool(Context context, FilterToolsBar slider)
    {
        overlay = EditorTool.STICKER;

        prepare();
    }

    @Override
    public Rect getBounds() {
        return null;
    }

    @Override
    public void prepare() {

    }

    @Override
    public Mat processRegion(Mat previousResult,
                                Mat temp, org.opencv.core.Rect rect){
        return null;
    }

    @Override
    public void setSource(Bitmap source) throws OutOfMemoryError
    {
    }

    @Override
    public Bitmap apply(Bitmap dest){
        return null;
    }
}
