/*
 * Paints eyebrows from a pattern made of a colour image and a mask image read from the app's
 * assets. setListener decodes both images, splits each into four channels and copies the anchor
 * points. processRegion then passes the fourth channel of each image, the anchors, colour bytes,
 * intensity and blend to the native engine. Colour, intensity and blend setters store their value
 * and ask for a redraw. requestRefresh raises a flag that makes processRegion return plain clones
 * until the next setListener clears it. A processing flag makes every entry point a no-op while
 * the engine call runs.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.selfix.MakeupEngine.BrowAnchors;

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
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener.IntValueListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.BitmapLoader;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.pattern.MaskInfo;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.pattern.PatternInfo;

import timber.log.Timber;

/**
 * 眉毛渲染。实现了 IntValueListener 接口，当接受点数值时即执行渲染。
 */
public class EyeBrowFilter extends MatImageTool implements IntValueListener {
  private Mat maskMat;
  private Mat sourceMat2;
  /**
   * Starting at -1 means a first onValueChanged(-1) hits the equality check, returns early and
   * leaves configured false.
   */
  private int color = -1;
  private float intensity = 0.5f;
  private float blend = 0.75f;

  /**
   * processRegion renders only when both flags are true: configured once a colour is chosen,
   * loaded once a pattern is loaded. Until then it returns dest.
   */
  private boolean configured = false;
  private boolean loaded = false;
  /**
   * Set only for the duration of the engine call in processRegion. Setters that see it either drop
   * the redraw request or return before storing anything.
   */
  private boolean processing = false;
  /**
   * Raised by requestRefresh and cleared only by setListener. While raised, processRegion still
   * clones and returns the source but skips the engine call.
   */
  private boolean pendingRefresh = false;

  private List<Mat> sourceChannels = new ArrayList<>(4);
  private List<Mat> maskChannels = new ArrayList<>(4);

  Rect region = new Rect();

  private Context context;

  private BrowAnchors anchors;

  public EyeBrowFilter(Context context, FilterToolsBar controller) {
    overlay = EditorTool.EYE_BROW;
    prepare();
    this.context = context;
    anchors = new BrowAnchors();
  }

  @Override
  public void onValueChanged(int _color) {
    // A repeated colour neither marks the filter configured nor requests a redraw.
    if (color == _color) {
      return;
    }
    color = _color;
    configured = true;
    // During a render the new colour is still stored and configured is set, but no redraw is
    // requested.
    if (processing) {
      return;
    }
    notifyRectChanged((Rect) null);
  }

  @Override
  public void setSource(Bitmap input) throws OutOfMemoryError {
    super.setSource(input);
  }

  public void setIntensity(float _intensity) {
    if (intensity == _intensity) {
      return;
    }
    intensity = _intensity;
    // Before a colour and a pattern are both set, the value is only stored for the next
    // render.
    if (configured && loaded) {
      if (processing) {
        return;
      }
      notifyRectChanged((Rect) null);
    }
  }

  public void setBlend(float _blend) {
    if (blend == _blend) {
      return;
    }
    // Same rule as setIntensity: the value is always stored, and a redraw is requested only once
    // both a colour and a pattern are in place.
    blend = _blend;
    if (configured && loaded) {
      if (processing) {
        return;
      }
      notifyRectChanged((Rect) null);
    }
  }

  @Override
  public Rect getBounds() {
    return region;
  }

  @Override
  public void prepare() {
    region.setEmpty();
  }

  /** 停止眉毛渲染并刷新界面 */
  public void requestRefresh() {
    if (processing) {
      return;
    }
    pendingRefresh = true;
    notifyRectChanged((Rect) null);
  }

  /**
   * 加载眉毛素材，并进行一次渲染。
   *
   * @param patternInfo 素材配置类
   */
  public void setListener(PatternInfo patternInfo) {
    // A pattern chosen during a render is ignored completely, including the flag changes below.
    if (processing) {
      return;
    }
    // Loading a pattern before any colour was chosen uses colour 0, so a render can
    // start right away.
    if (!configured) {
      color = 0;
      configured = true;
    }
    // Both flags change before any asset is read, so they stay set even when the loading below
    // throws and is only logged.
    loaded = true;
    pendingRefresh = false;

    ArrayList<MaskInfo> maskInfoList = patternInfo.getMaskInfoList();

    AssetManager assetManager = context.getAssets();
    // Only the first MaskInfo entry is used. An empty list makes get(0) throw here, outside the
    // try block.
    MaskInfo maskInfo = maskInfoList.get(0);
    int maskSize = maskInfoList.size();
    InputStream inputStream = null;
    Bitmap bitmap = null;

    try {
      inputStream = assetManager.open("selfix/" + maskInfo.getMaskColor());
      Bitmap sourceBitmap = BitmapFactory.decodeStream(inputStream);
      inputStream.close();
      if (sourceMat2 != null) {
        sourceMat2.release();
        sourceMat2 = null;
      }

      // CV_8UC4 gives four 8-bit channels. bitmapToMat is called with unPremultiplyAlpha false, so
      // the colour values stay as the bitmap stores them. The old channel Mats are released before
      // split refills the list.
      sourceMat2 =
          new Mat(sourceBitmap.getHeight(), sourceBitmap.getWidth(), org.opencv.core.CvType.CV_8UC4);
      Utils.bitmapToMat(sourceBitmap, sourceMat2, false);
      for (Mat channel : sourceChannels) {
        channel.release();
      }
      Core.split(sourceMat2, sourceChannels);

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

      // Only the left cheek, left brow and right cheek anchors are copied from the mask entry.
      anchors.leftCheek.x = maskInfo.getLeftCheek().x;
      anchors.leftCheek.y = maskInfo.getLeftCheek().y;
      anchors.leftBrow.x = maskInfo.getLeftBrow().x;
      anchors.leftBrow.y = maskInfo.getLeftBrow().y;
      anchors.rightCheek.x = maskInfo.getRightCheek().x;
      anchors.rightCheek.y = maskInfo.getRightCheek().y;
    } catch (Exception e) {
      Timber.e(e);
    }

    // A redraw is requested even if loading failed, with whatever channels the previous load left
    // behind.
    notifyRectChanged((Rect) null);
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
    if (output.getWidth() != resultMat.width() || output.getHeight() != resultMat.height()) {
      output = Bitmap.createScaledBitmap(output, resultMat.width(), resultMat.height(), false);
    }
    Utils.matToBitmap(resultMat, output);
    return output;
  }

  @Override
  public Mat processRegion(Mat src, Mat dest, org.opencv.core.Rect c) {
    if (!configured || !loaded) {
      return dest;
    }
    // The colour bytes are looked up before dest is released, so the engine receives the colour
    // chosen most recently.
    byte[] colorBytes = BitmapLoader.getColorBytes(color);
    if (dest != null) {
      dest.release();
    }
    Mat output = src.clone();

    FaceEditState faceEditState = FaceEditState.getInstance();
    if (faceEditState.isLocked() && !processing) {
      processing = true;
      if (!output.empty() && !pendingRefresh) {
        // Index 3 of each split list is the fourth channel of the colour image and of the mask.
        // The engine writes its result into output.
        SelfixApp.getEngine()
            .applyEyeBrow(
                output.getNativeObjAddr(),
                sourceChannels.get(3).getNativeObjAddr(),
                maskChannels.get(3).getNativeObjAddr(),
                anchors,
                colorBytes,
                intensity,
                blend);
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
