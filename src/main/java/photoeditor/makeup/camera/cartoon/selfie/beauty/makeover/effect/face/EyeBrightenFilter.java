/*
 * Brightens the eyes in an image region by handing a cloned copy of that region to the native
 * engine along with a strength value. setSource and setStrength both raise a render flag, and
 * nothing shown clears it. So after the first of them, every processRegion call clones the source
 * and renders. The engine call runs only while FaceEditState reports locked, and a rendering flag
 * prevents re-entry. apply copies the base tool's result matrix into a mutable bitmap whose size
 * and config match the source.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.security.InvalidParameterException;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.SelfixApp;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.MatImageTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;

/** 眼睛提亮渲染。 */
public class EyeBrightenFilter extends MatImageTool {
  private boolean needsRender = false;
  private boolean rendering = false;
  public float strength = 0.7f;

  Rect region = new Rect();

  public EyeBrightenFilter(Context context, FilterToolsBar controller) {
    overlay = EditorTool.EYE_BRIGHTEN;
    prepare();
  }

  public void setStrength(float _stength) {
    // A strength change that arrives while the engine call is running is dropped entirely; it is
    // not stored for a later render.
    if (rendering) {
      return;
    }
    strength = _stength;
    needsRender = true;
    notifyRectChanged((Rect) null);
  }

  @Override
  public void setSource(Bitmap input) throws OutOfMemoryError {
    super.setSource(input);
    // Any new source makes processRegion render from then on, even if setStrength was never
    // called, using the default strength of 0.7.
    needsRender = true;
  }

  @Override
  public Rect getBounds() {
    return region;
  }

  @Override
  public void prepare() {
    region.setEmpty();
  }

  @Override
  public void updateBitmap(Bitmap bitmap) {
    // do nothing
  }

  @Override
  public Bitmap apply(Bitmap output) {
    if (!output.isMutable()) {
      throw new InvalidParameterException("Destination bitmap must be mutable.");
    }
    if (sourceBitmap == null) {
      throw new IllegalStateException("Tool not initialized");
    }
    if (output.getWidth() != sourceBitmap.getWidth()
        || output.getHeight() != sourceBitmap.getHeight()
        || !output.getConfig().equals(sourceBitmap.getConfig())) {
      throw new InvalidParameterException(
          "Destination bitmap must have same size and type as source bitmap.");
    }
    // Source and destination already match here, so this branch fires only when the result matrix
    // differs in size. For example, with a 1000x800 source and a 500x400 result,
    // createScaledBitmap returns a new 500x400 bitmap. That new bitmap is filled and returned
    // instead of the caller's, because matToBitmap needs equal dimensions.
    if (output.getWidth() != resultMat.width() || output.getHeight() != resultMat.height()) {
      output = Bitmap.createScaledBitmap(output, resultMat.width(), resultMat.height(), false);
    }
    Utils.matToBitmap(resultMat, output);
    return output;
  }

  @Override
  public Mat processRegion(Mat src, Mat dest, org.opencv.core.Rect c) {
    // Returns dest exactly as passed in, without calling release() on it, when nothing has been set yet.
    if (!needsRender) {
      return dest;
    }
    if (dest != null) {
      dest.release();
    }
    // The engine works in place on this clone, so src is never changed. If the lock is off or a
    // render is already running, the unmodified clone is returned.
    Mat output = src.clone();

    FaceEditState faceEditState = FaceEditState.getInstance();
    if (faceEditState.isLocked() && !rendering) {
      rendering = true;
      if (!output.empty()) {
        SelfixApp.getEngine().applyEyeBrighten(output.getNativeObjAddr(), strength);
      }
      rendering = false;
    }
    return output;
  }

  @Override
  public Bitmap exportRegion(Rect bound) {
    return null;
  }
}
