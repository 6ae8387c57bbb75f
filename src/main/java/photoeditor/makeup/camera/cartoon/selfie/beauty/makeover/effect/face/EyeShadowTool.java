/*
 * Applies eye shadow from a mask pattern, tinted with a chosen colour and strength, to a picture
 * through the native engine. setPattern loads one or two mask images from assets, splits each into
 * channels and stores the alpha channel's native address and landmark anchors in faceData. The
 * colour, strength, point and pattern setters store their value and then call
 * notifyRectChanged(null). processRegion runs the engine on a clone of the source region, and
 * apply copies resultMat into a bitmap. setSource must run first, because hasSource gates both the
 * notifications and the engine call, and the processing flag makes most setters return while the
 * engine runs.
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
import org.opencv.core.CvType;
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
import lib.log.Logger;

public class EyeShadowTool extends MatImageTool implements ShapeListener, FloatValueListener, IntValueListener {
    /**
     * Two mask slots filled by setPattern: slot 0 from the first MaskInfo and slot 1 from the
     * second, each with its alpha address, size, landmark anchors and index.
     */
    public MaskLayer[] faceData;
    /**
     * Packed colour that processRegion turns into bytes with BitmapLoader.getColorBytes before
     * passing it to the engine.
     */
    public int color;
    /**
     * Set to the number of MaskInfo entries in the last pattern and passed to the engine as the
     * count of faceData entries to use.
     */
    int faceCount;
    public float strength;
    Rect bounds;
    private boolean hasSource;
    private boolean processing;
    /**
     * Set by markDirty and cleared by setPattern; while it is true, processRegion returns the
     * region unchanged.
     */
    private boolean pendingUpdate;
    /**
     * Chooses the engine call in processRegion: false uses the mask anchors alone, true also
     * passes the detector's landmarks.
     */
    private boolean multiFace;
    /**
     * Created anew by each setSource, so points written by an earlier setPoints are lost when the
     * picture changes.
     */
    private FaceInfo faceDetector;
    private Context context;
    /**
     * Channel Mats of the first mask; they stay alive in this field because faceData[0] holds only
     * the raw native address of channel 3.
     */
    private List<Mat> firstMats;
    /**
     * Same role as firstMats for the second mask, referenced by faceData[1].
     */
    private List<Mat> secondMats;

    public EyeShadowTool(Context context, FilterToolsBar toolsBar) {
        this.color = -1;
        this.faceCount = 0;
        this.strength = 0.5f;
        this.hasSource = false;
        this.processing = false;
        this.pendingUpdate = false;
        this.multiFace = false;
        this.firstMats = new ArrayList<>(4);
        this.secondMats = new ArrayList<>(4);
        this.bounds = new Rect();
        overlay = EditorTool.EYE_SHADOW;
        // prepare() calls bounds.setEmpty(), so bounds must be assigned before this call.
        // color stays -1 until onValueChanged(int) supplies one.
        prepare();
        this.context = context;

        faceData = new MaskLayer[2];
        for (int i = 0; i < 2; i++) {
            faceData[i] = new MaskLayer();
        }
    }

    @Override
    public void onValueChanged(int value) {
        // The colour is stored even while processing; only the notification is skipped.
        color = value;
        if (!hasSource) return;
        if (processing) return;
        notifyRectChanged(null);
    }

    @Override
    public void setSource(Bitmap bitmap) throws OutOfMemoryError {
        super.setSource(bitmap);
        hasSource = true;
        faceDetector = new FaceInfo();
        faceDetector.init();
    }

    @Override
    public Bitmap exportRegion(Rect region) {
        return null;
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    @Override
    public void prepare() {
        bounds.setEmpty();
    }

    /**
     * Holds the effect back until the next setPattern, which clears pendingUpdate.
     */
    public void markDirty() {
        if (processing) return;
        if (!hasSource) return;
        pendingUpdate = true;
        notifyRectChanged(null);
    }

    @Override
    public void setEnabled(boolean e) {
        // Stores the flag as multiFace instead of enabling or disabling the tool.
        this.multiFace = e;
    }

    @Override
    public FaceEditState.LandmarkRegion getController() {
        return FaceEditState.LandmarkRegion.LAND_EYE;
    }

    @Override
    public void setPoints(PointF[] pointFS) {
        if (processing) return;
        if (!hasSource) return;
        // Copies exactly 68 points, so pointFS and the detector's shape must each have at least 68
        // entries; the hasSource check above ensures faceDetector exists.
        for (int i = 0; i < 68; i++) {
            faceDetector.shape.points[i].x = pointFS[i].x;
            faceDetector.shape.points[i].y = pointFS[i].y;
        }
        notifyRectChanged(null);
    }

    @Override
    public void updateBitmap(Bitmap bitmap) {
    }

    public void setPattern(PatternInfo patternInfo) {
        if (processing) return;
        // Cleared before loading, so the effect draws again even if a mask fails to load below.
        pendingUpdate = false;
        ArrayList<MaskInfo> maskInfos = patternInfo.getMaskInfoList();
        AssetManager am = context.getAssets();

        // The pattern must contain at least one MaskInfo; get(0) is outside the try, so an empty
        // list throws to the caller.
        MaskInfo maskInfo = maskInfos.get(0);
        faceCount = maskInfos.size();
        // Assets are read from "selfix/" plus the mask URL. Any failure, such as a missing file or
        // an undecodable image, is logged, and faceData[0] keeps its earlier values.
        try (InputStream inputStream = am.open("selfix/" + maskInfo.getMaskUrl())) {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

            Mat mat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
            // false leaves the alpha values as Android stores them, without un-premultiplying.
            Utils.bitmapToMat(bitmap, mat, false);
            // Core.split replaces the list contents, so the old channel Mats are released here
            // first; otherwise their native memory would be orphaned.
            for (Mat channel : firstMats) channel.release();
            Core.split(mat, firstMats);

            // channel 3 of the split mask is its alpha
            faceData[0].alphaAddr = firstMats.get(3).getNativeObjAddr();
            faceData[0].width = mat.cols();
            faceData[0].height = mat.rows();

            faceData[0].rightEye.x = maskInfo.getRightEye().x;
            faceData[0].rightEye.y = maskInfo.getRightEye().y;

            faceData[0].mouth.x = maskInfo.getMouth().x;
            faceData[0].mouth.y = maskInfo.getMouth().y;

            faceData[0].nose.x = maskInfo.getNose().x;
            faceData[0].nose.y = maskInfo.getNose().y;

            faceData[0].leftEye.x = maskInfo.getLeftEye().x;
            faceData[0].leftEye.y = maskInfo.getLeftEye().y;

            faceData[0].index = 0;
            // Only the combined Mat is released; the split channels are separate Mats, so the
            // stored alpha address stays valid.
            mat.release();
        } catch (Exception ex) {
            Logger.error(ex);
        }

        // The second mask is read only when the pattern has exactly two entries.
        if (faceCount == 2) {
            MaskInfo maskInfo2 = maskInfos.get(1);
            try (InputStream inputStream = am.open("selfix/" + maskInfo2.getMaskUrl())) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                Mat mat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
                Utils.bitmapToMat(bitmap, mat, false);
                for (Mat channel : secondMats) channel.release();
                Core.split(mat, secondMats);
                faceData[1].alphaAddr = secondMats.get(3).getNativeObjAddr();
                faceData[1].width = mat.cols();
                faceData[1].height = mat.rows();


                faceData[1].rightEye.x = maskInfo2.getRightEye().x;
                faceData[1].rightEye.y = maskInfo2.getRightEye().y;

                faceData[1].mouth.x = maskInfo2.getMouth().x;
                faceData[1].mouth.y = maskInfo2.getMouth().y;

                faceData[1].nose.x = maskInfo2.getNose().x;
                faceData[1].nose.y = maskInfo2.getNose().y;

                faceData[1].leftEye.x = maskInfo2.getLeftEye().x;
                faceData[1].leftEye.y = maskInfo2.getLeftEye().y;

                faceData[1].index = 1;
                mat.release();
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }

        // Masks load even before a source is set; only the notification waits for one.
        if (!hasSource) return;
        notifyRectChanged(null);
    }

    @Override
    public void onValueChanged(float value) {
        // Stored unconditionally, like the colour, before the source and processing checks.
        strength = value;
        if (!hasSource) return;
        if (processing) return;
        notifyRectChanged(null);
    }

    @Override
    public Bitmap apply(Bitmap dst) {
        if (!dst.isMutable()) {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        }

        if (sourceBitmap == null) {
            throw new IllegalStateException("Tool not initialized");
        }

        // The config comparison dereferences dst.getConfig(), so a bitmap whose config is null
        // fails here.
        if (dst.getWidth() != sourceBitmap.getWidth() || dst.getHeight() != sourceBitmap.getHeight() || !dst.getConfig().equals(sourceBitmap.getConfig())) {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        }

        Bitmap tmp = dst;
        // When resultMat's size differs from dst, a scaled copy is filled and returned instead of
        // dst. For example, a 1000x800 dst with a 500x400 resultMat returns a new 500x400 bitmap,
        // so callers must use the return value.
        if (dst.getWidth() != resultMat.width() || dst.getHeight() != resultMat.height()) {
            tmp = Bitmap.createScaledBitmap(dst, resultMat.width(), resultMat.height(), false);
        }

        Utils.matToBitmap(resultMat, tmp);
        return tmp;
    }

    @Override
    public Mat processRegion(Mat src, Mat dst, org.opencv.core.Rect region) {
        if (!hasSource) {
            return dst;
        }
        byte[] colorBytes = BitmapLoader.getColorBytes(color);
        // The old dst is always released and a fresh clone returned, so callers must not touch the
        // dst they passed in.
        if (dst != null) dst.release();
        Mat patch = src.clone();
        // Unless FaceEditState is locked, the unmodified clone is returned.
        if (!FaceEditState.getInstance().isLocked()) return patch;

        if (processing) return patch;
        // Set around the native call so the setters ignore changes made while the engine runs.
        processing = true;

        if (!patch.empty() && !pendingUpdate) {
            if (!multiFace) {
                SelfixApp.getEngine().applyEyeShadow(patch.getNativeObjAddr(), faceData, faceCount, colorBytes, strength);
            } else {
                // One-element array holding the detector whose landmarks setPoints filled.
                FaceInfo[] ds = new FaceInfo[1];
                ds[0] = faceDetector;
                SelfixApp.getEngine().applyEyeShadowToFaces(patch.getNativeObjAddr(), faceData, faceCount, colorBytes, strength, ds, 1);
            }
        }

        processing = false;

        return patch;
    }
}
