/*
 * Contract for a shape control: switch it on or off, give it a set of points, and report the
 * LandmarkRegion it works on.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener;

import android.graphics.PointF;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState.LandmarkRegion;

public interface ShapeListener {
    void setEnabled(boolean value);
    void setPoints(PointF[] points);
    LandmarkRegion getController();

}
