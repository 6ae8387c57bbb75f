/*
 * Placeholder tool that carries an EditorTool type but produces nothing: apply, processRegion and
 * getBounds return null and prepare does nothing, so callers must cope with null results.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.opencv.core.Mat;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.MatImageTool;

public class NullTool extends MatImageTool {
    public NullTool(Context context, EditorTool type){
        this.overlay = type;
    }
    @Override
    public Bitmap apply(Bitmap bitmap) {
        return null;
    }

    @Override
    public void prepare() {

    }

    @Override
    public Mat processRegion(Mat src, Mat dst, org.opencv.core.Rect region) {
        return null;
    }

    @Override
    public Rect getBounds() {
        return null;
    }

    /**
     * Reports itself as interactive whatever type it was given.
     */
    @Override
    public boolean isInteractive(){
        return true;
    }
}
