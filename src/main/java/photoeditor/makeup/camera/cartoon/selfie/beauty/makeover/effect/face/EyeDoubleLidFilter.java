/*
 * Draws double eyelids using up to two mask images from a pattern. setListener decodes each mask,
 * splits it and fills one MaskLayer slot with the native address of the mask's fourth channel, its
 * size and four anchor points. faceCount records how many masks the pattern lists. processRegion
 * passes the slots, faceCount, colour bytes and lidStrength to the engine. When setEnabled(true)
 * was last called, it also passes the detector whose landmarks come from setPoints. setSource
 * creates that detector and sets ready, which gates rendering; markDirty suppresses the engine
 * call until the next setListener.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;

import com.selfix.FaceDetectEngine.FaceInfo;
import com.selfix.MakeupEngine.MaskLayer;

import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.SelfixApp;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.MatImageTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener.FloatValueListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener.IntValueListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener.ShapeListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.BitmapLoader;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.pattern.MaskInfo;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.pattern.PatternInfo;

import timber.log.Timber;

/** 双眼皮渲染。 */
public class EyeDoubleLidFilter extends MatImageTool
    implements ShapeListener, FloatValueListener, IntValueListener {
  private FaceInfo detector;
  private boolean ready = false;
  private boolean processing = false;
  private boolean pendingRefresh = false;
  private boolean useDetector = false;

  /**
   * Each list keeps one slot's split channels alive, because that slot holds only a native address
   * into the fourth channel.
   */
  private List<Mat> faceChannels1 = new ArrayList<>(4);
  private List<Mat> faceChannels2 = new ArrayList<>(4);
  Rect region = new Rect();

  private Context context;
  /**
   * Set to the pattern's mask count even if loading fails. The second slot is filled only when the
   * count is exactly 2.
   */
  private int faceCount = 0;

  public int color = 0;
  public float lidStrength = 0.5f;

  /**
   * Two slots, allocated once in the constructor and overwritten in place by setListener.
   */
  public MaskLayer[] faces;

  public EyeDoubleLidFilter(Context context, FilterToolsBar controller) {
    overlay = EditorTool.EYE_DOUBLE_LID;
    prepare();
    this.context = context;
    faces = new MaskLayer[2];
    for (int i = 0; i < 2; ++i) {
      faces[i] = new MaskLayer();
    }
  }

  @Override
  public void onValueChanged(int _color) {
    // Unlike the other setters, this one has no equality check, so every call stores the value
    // and, when ready and idle, requests a redraw.
    color = _color;
    if (!ready) {
      return;
    }
    if (processing) {
      return;
    }
    notifyRectChanged((Rect) null);
  }

  @Override
  public void setSource(Bitmap input) throws OutOfMemoryError {
    super.setSource(input);
    ready = true;
    detector = new FaceInfo();
    detector.init();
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

  /**
   * Unlike the eye-colour filter, this sets the flag even before setSource.
   */
  public void markDirty() {
    if (processing) {
      return;
    }
    pendingRefresh = true;
    notifyRectChanged((Rect) null);
  }

  @Override
  public void setEnabled(boolean enabled) {
    useDetector = enabled;
  }

  @Override
  public FaceEditState.LandmarkRegion getController() {
    return FaceEditState.LandmarkRegion.LAND_EYE;
  }

  @Override
  public void setPoints(PointF[] _points) {
    if (processing) {
      return;
    }
    if (!ready) {
      return;
    }

    // Only the first 68 points are copied, so _points must hold at least 68 entries.
    PointF[] pts = detector.shape.points;
    for (int i = 0; i < 68; i++) {
      pts[i].x = _points[i].x;
      pts[i].y = _points[i].y;
    }
    notifyRectChanged((Rect) null);
  }

  public void setListener(PatternInfo patternInfo) {
    if (processing) {
      return;
    }
    // Cleared before loading, so the engine call resumes even if the masks fail to decode.
    pendingRefresh = false;

    ArrayList<MaskInfo> maskInfoList = patternInfo.getMaskInfoList();

    AssetManager assetManager = context.getAssets();
    MaskInfo maskInfo = maskInfoList.get(0);
    faceCount = maskInfoList.size();
    InputStream inputStream = null;
    Bitmap bitmap = null;

    try {
      inputStream = assetManager.open("selfix/" + maskInfo.getMaskUrl());
      bitmap = BitmapFactory.decodeStream(inputStream);
      inputStream.close();
      Mat mat = new Mat(bitmap.getHeight(), bitmap.getWidth(), org.opencv.core.CvType.CV_8UC4);
      Utils.bitmapToMat(bitmap, mat, false);
      // Releasing these channels invalidates the address stored in faces[0].alphaAddr. The new
      // split below, followed by the reassignment, replaces it.
      for (Mat channel : faceChannels1) {
        channel.release();
      }
      Core.split(mat, faceChannels1);

      // Channel 3 of the split mask goes into the slot. The Mat itself stays held in faceChannels1
      // after mat is passed to release() below.
      faces[0].alphaAddr = faceChannels1.get(3).getNativeObjAddr();
      faces[0].width = mat.cols();
      faces[0].height = mat.rows();

      // The c, d, e and f anchors take the mask's right eye, mouth, nose and left eye points.
      faces[0].c.x = maskInfo.getRightEye().x;
      faces[0].c.y = maskInfo.getRightEye().y;
      faces[0].d.x = maskInfo.getMouth().x;
      faces[0].d.y = maskInfo.getMouth().y;
      faces[0].e.x = maskInfo.getNose().x;
      faces[0].e.y = maskInfo.getNose().y;
      faces[0].f.x = maskInfo.getLeftEye().x;
      faces[0].f.y = maskInfo.getLeftEye().y;
      // index records the slot's own index: 0 here, 1 for the second mask.
      faces[0].index = 0;
      mat.release();
    } catch (Exception e) {
      Timber.e(e);
    }

    // With one mask, faces[1] keeps whatever an earlier two-mask pattern left there. faceCount of
    // 1 tells the engine how many slots to read.
    if (faceCount == 2) {
      maskInfo = maskInfoList.get(1);
      try {
        inputStream = assetManager.open("selfix/" + maskInfo.getMaskUrl());
        bitmap = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
        Mat mat = new Mat(bitmap.getHeight(), bitmap.getWidth(), org.opencv.core.CvType.CV_8UC4);
        Utils.bitmapToMat(bitmap, mat, false);
        for (Mat channel : faceChannels2) {
          channel.release();
        }
        Core.split(mat, faceChannels2);

        faces[1].alphaAddr = faceChannels2.get(3).getNativeObjAddr();
        faces[1].width = mat.cols();
        faces[1].height = mat.rows();

        faces[1].c.x = maskInfo.getRightEye().x;
        faces[1].c.y = maskInfo.getRightEye().y;
        faces[1].d.x = maskInfo.getMouth().x;
        faces[1].d.y = maskInfo.getMouth().y;
        faces[1].e.x = maskInfo.getNose().x;
        faces[1].e.y = maskInfo.getNose().y;
        faces[1].f.x = maskInfo.getLeftEye().x;
        faces[1].f.y = maskInfo.getLeftEye().y;
        faces[1].index = 1;
        mat.release();
      } catch (Exception e) {
        Timber.e(e);
      }
    }
    if (!ready) {
      return;
    }
    notifyRectChanged((Rect) null);
  }

  @Override
  public void onValueChanged(float value) {
    // Stored with no equality check. The redraw is skipped before setSource or during a render,
    // but the value still applies to the next render.
    lidStrength = value;
    if (!ready) {
      return;
    }
    if (processing) {
      return;
    }
    notifyRectChanged((Rect) null);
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
    if (output.getWidth() != resultMat.width() || output.getHeight() != resultMat.height()) {
      output = Bitmap.createScaledBitmap(output, resultMat.width(), resultMat.height(), false);
    }
    Utils.matToBitmap(resultMat, output);
    return output;
  }

  @Override
  public Mat processRegion(Mat src, Mat dest, org.opencv.core.Rect c) {
    if (!ready) {
      return dest;
    }
    // color starts at 0, so a render before any onValueChanged uses the bytes for 0.
    byte[] colorBytes = BitmapLoader.getColorBytes(color);
    if (dest != null) {
      dest.release();
    }
    Mat output = src.clone();

    FaceEditState faceEditState = FaceEditState.getInstance();
    if (faceEditState.isLocked() && !processing) {
      processing = true;
      if (!output.empty() && !pendingRefresh) {
        if (!useDetector) {
          SelfixApp.getEngine()
              .applyEyeDoubleLid(output.getNativeObjAddr(), faces, faceCount, colorBytes, lidStrength);
        } else {
          // The landmark-based path passes a one-element detector array and a count of 1.
          FaceInfo[] detectors = {detector};
          SelfixApp.getEngine()
              .applyEyeDoubleLidToFaces(
                  output.getNativeObjAddr(),
                  faces,
                  faceCount,
                  colorBytes,
                  lidStrength,
                  detectors,
                  1);
        }
      }
      processing = false;
    }

    return output;
  }

  @Override
  public Bitmap exportRegion(Rect bound) {
    return null;
  }
}
