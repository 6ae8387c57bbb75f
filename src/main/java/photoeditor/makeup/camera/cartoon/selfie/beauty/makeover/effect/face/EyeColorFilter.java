/*
 * Recolours the eyes by blending a pattern image, shaped by its mask's fourth channel, into a
 * clone of the source. setSource creates and initialises a fresh FaceInfo and sets detectorReady;
 * setPoints, markDirty and every redraw request depend on that. setPoints copies landmarks into
 * that FaceInfo, so it must run after setSource, which would otherwise discard them. setListener
 * loads the pattern and clears the dirty flag that markDirty raises. processRegion calls
 * applyEyeColor, or applyEyeColorToFaces with the detector when setEnabled(true) was last called.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;

import com.selfix.FaceDetectEngine.FaceInfo;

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
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener.ShapeListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.BitmapLoader;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.pattern.MaskInfo;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.pattern.PatternInfo;

import timber.log.Timber;

/** 眼睛颜色渲染。 */
public class EyeColorFilter extends MatImageTool
    implements ShapeListener, FloatValueListener {
  private Mat maskMat;
  private Mat imageMat;
  public int colorIndex = -1;
  /**
   * Default blend passed to the engine until onValueChanged supplies another value.
   */
  private float blend = 0.3f;
  /**
   * Nothing shown changes this, so the engine always receives tintOffset + 1 = 1.0.
   */
  private float tintOffset = 0.0f;

  private FaceInfo detector;
  private boolean detectorReady = false;
  private boolean processing = false;
  private boolean dirty = false;
  private boolean useDetector = false;

  private List<Mat> sourceChannels = new ArrayList<>(4);
  private List<Mat> maskChannels = new ArrayList<>(4);
  Rect region = new Rect();

  private Context context;

  public EyeColorFilter(Context context, FilterToolsBar controller) {
    overlay = EditorTool.EYE_COLOR;
    prepare();
    this.context = context;
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Only selects which engine call processRegion makes; it triggers no redraw.
    useDetector = enabled;
  }

  @Override
  public void setSource(Bitmap input) throws OutOfMemoryError {
    super.setSource(input);
    // A new FaceInfo replaces the old one on every source change, dropping any landmarks copied in
    // by earlier setPoints calls.
    detectorReady = true;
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

  /** 设置 dirty 标记，以进行刷新。 */
  public void markDirty() {
    if (processing) {
      return;
    }
    // Before setSource there is no detector, so the dirty flag stays unset and no redraw is
    // requested.
    if (!detectorReady) {
      return;
    }
    dirty = true;
    notifyRectChanged((Rect) null);
  }

  /**
   * 设置特征点。
   *
   * @param _points 输入特征点。
   */
  @Override
  public void setPoints(PointF[] _points) {
    if (processing) {
      return;
    }
    if (!detectorReady) {
      return;
    }

    // _points must hold at least 70 entries. The first 68 are copied as floats into detector.shape.points.
    // The last two are cast to int into detector.shape.pixelPoints, so (12.8, 40.3) becomes (12, 40).
    PointF[] pts = detector.shape.points;
    // 前 68 个特征点
    for (int i = 0; i < 68; i++) {
      pts[i].x = _points[i].x;
      pts[i].y = _points[i].y;
    }
    // 额外两点
    for (int i = 68; i < 70; i++) {
      FaceInfo.IntPoint[] points = detector.shape.pixelPoints;
      points[i - 68].x = (int) _points[i].x;
      points[i - 68].y = (int) _points[i].y;
    }
    notifyRectChanged((Rect) null);
  }

  public void setColorIndex(int _colorIndex, boolean refresh) {
    if (colorIndex == _colorIndex) {
      return;
    }
    // The index is stored even before setSource or during a render. With refresh false it waits
    // silently for the next render.
    colorIndex = _colorIndex;
    if (!detectorReady) {
      return;
    }
    if (processing) {
      return;
    }
    if (refresh) {
      notifyRectChanged((Rect) null);
    }
  }

  /**
   * 加载眼睛颜色素材，并进行一次渲染。
   *
   * @param patternInfo 素材配置类
   */
  public void setListener(PatternInfo patternInfo) {
    if (processing) {
      return;
    }
    // dirty is cleared before any asset is read, so rendering resumes even if the pattern fails to
    // load.
    dirty = false;

    ArrayList<MaskInfo> maskInfoList = patternInfo.getMaskInfoList();

    AssetManager assetManager = context.getAssets();
    // Only the first MaskInfo entry is used, and an empty list throws here, outside the try block.
    MaskInfo maskInfo = maskInfoList.get(0);
    int maskSize = maskInfoList.size();
    InputStream inputStream = null;
    Bitmap bitmap = null;

    try {
      inputStream = assetManager.open("selfix/" + maskInfo.getMaskIcon());
      Bitmap sourceBitmap = BitmapFactory.decodeStream(inputStream);
      inputStream.close();
      if (imageMat != null) {
        imageMat.release();
        imageMat = null;
      }

      // processRegion passes imageMat as a whole four-channel Mat, not the channels split into
      // sourceChannels.
      imageMat = new Mat(sourceBitmap.getHeight(), sourceBitmap.getWidth(), org.opencv.core.CvType.CV_8UC4);
      Utils.bitmapToMat(sourceBitmap, imageMat, false);
      for (Mat channel : sourceChannels) {
        channel.release();
      }
      Core.split(imageMat, sourceChannels);

      inputStream = assetManager.open("selfix/" + maskInfo.getMaskUrl());
      bitmap = BitmapFactory.decodeStream(inputStream);
      inputStream.close();

      if (maskMat != null) {
        maskMat.release();
      }
      maskMat = new Mat(bitmap.getHeight(), bitmap.getWidth(), org.opencv.core.CvType.CV_8UC4);
      Utils.bitmapToMat(bitmap, maskMat, false);
      for (Mat channel : maskChannels) {
        channel.release();
      }
      Core.split(maskMat, maskChannels);
    } catch (Exception e) {
      Timber.e(e);
    }

    // Assets load even before setSource, but a redraw is requested only once the detector exists.
    if (!detectorReady) {
      return;
    }
    notifyRectChanged((Rect) null);
  }

  @Override
  public FaceEditState.LandmarkRegion getController() {
    return FaceEditState.LandmarkRegion.LAND_PUPIL;
  }

  @Override
  public void onValueChanged(float value) {
    if (blend == value) {
      return;
    }
    blend = value;
    // As with setColorIndex, the blend is kept before setSource so the first render after it uses
    // the blend.
    if (!detectorReady) {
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
    if (!detectorReady) {
      return dest;
    }
    // colorIndex is -1 here until setColorIndex supplies a value.
    byte[] colorBytes = BitmapLoader.getColorBytes(colorIndex);
    if (dest != null) {
      dest.release();
    }
    Mat output = src.clone();

    FaceEditState faceEditState = FaceEditState.getInstance();
    if (faceEditState.isLocked() && !processing) {
      processing = true;
      // Rendering needs a mask split into exactly 4 channels and no pending dirty flag. imageMat
      // is assigned only in setListener, and stays null until a pattern loads.
      if (!output.empty()
          && imageMat != null
          && !imageMat.empty()
          && maskChannels.size() == 4
          && !maskChannels.get(3).empty()
          && !dirty) {
        if (!useDetector) {
          SelfixApp.getEngine()
              .applyEyeColor(
                  output.getNativeObjAddr(),
                  imageMat.getNativeObjAddr(),
                  maskChannels.get(3).getNativeObjAddr(),
                  colorBytes,
                  tintOffset + 1,
                  blend);
        } else {
          // The detector array always holds this single FaceInfo, so the face count passed is 1.
          FaceInfo[] detectors = {detector};
          SelfixApp.getEngine()
              .applyEyeColorToFaces(
                  output.getNativeObjAddr(),
                  imageMat.getNativeObjAddr(),
                  maskChannels.get(3).getNativeObjAddr(),
                  colorBytes,
                  tintOffset + 1,
                  blend,
                  detectors,
                  1);
        }
      }
      // Reset on every path through this block. Setters called during the engine call drop their
      // redraw requests, so changes made then show only on a later render.
      processing = false;
    }

    return output;
  }

  @Override
  public Bitmap exportRegion(Rect bound) {
    return null;
  }
}
