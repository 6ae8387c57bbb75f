/*
 * Draws an eyeliner overlay on a face image through the makeup engine. applyPattern decodes one or
 * two mask images from the assets under "selfix/". For each it splits the channels and stores the
 * alpha plane's native address and the mask's landmark anchors in a MaskLayer. processRegion
 * clones the source and, while FaceEditState is locked and the tool is not paused, passes the
 * layers, faceCount, encoded colour and strength to the engine; with multiFace on it also passes
 * the landmarks copied in by setPoints. setSource must run first: it sets ready and creates the
 * FaceInfo that setPoints writes into.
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
import org.opencv.core.CvType;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.SelfixApp;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.MatImageTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener.FloatValueListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener.IntValueListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener.ShapeListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.BitmapLoader;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.pattern.MaskInfo;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.pattern.PatternInfo;
import lib.log.Logger;

/**
 * Eyeliner overlay tool. It fills up to two mask layers from pattern assets and hands them,
 * together with the strength and the picked colour, to the makeup engine. Nothing renders until
 * setSource has run.
 */
public class EyeLinerEffect extends MatImageTool implements ShapeListener, FloatValueListener, IntValueListener {

    /**
     * Default blend strength, replaced by onValueChanged(float) with no range check.
     */
    public float strength = 0.5f;
    /**
     * Emptied by prepare and returned by getBounds; nothing else in this class sets it.
     */
    Rect bounds = new Rect();
    /**
     * Number of masks in the last applied pattern, passed to the engine as the layer count.
     */
    private int faceCount = 0;
    /**
     * Stays -1 until a colour is picked through onValueChanged(int); it is passed to the engine
     * after encoding by BitmapLoader.getColorBytes.
     */
    private int color = -1;

    /**
     * ready is set once by setSource. paused is set by pause and cleared by applyPattern. busy is
     * true only while processRegion is inside the engine call, and the setters return early while
     * it is set.
     */
    private boolean ready = false, paused = false, busy = false;
    /**
     * Set through setEnabled; chooses the engine call that also receives the landmark FaceInfo.
     */
    private boolean multiFace = false;
    private Context context;
    private FaceInfo faceDetector;
    /**
     * Kept as fields because each layer's alphaAddr points into plane 3 of these lists, so the
     * planes must stay alive after applyPattern returns; they are released only just before the
     * next split refills them.
     */
    private List<Mat> firstMats = new ArrayList<>(4);
    private List<Mat> secondMats = new ArrayList<>(4);
    /**
     * Slot 0 is rebuilt by every applyPattern; slot 1 is rebuilt only for a two-mask pattern, and
     * otherwise keeps its earlier contents.
     */
    private MaskLayer[] layers;

    /**
     * Sets the tool id, empties bounds and creates two blank mask layers; no image is loaded until
     * applyPattern runs.
     */
    public EyeLinerEffect(Context context, FilterToolsBar toolsBar) {

        this.overlay = EditorTool.EYE_LINER;

        prepare();

        this.context = context;

        layers = new MaskLayer[2];

        for (int k = 0; k < 2; k++)
            layers[k] = new MaskLayer();
    }

    @Override
    public void onValueChanged(int value) {

        // The colour is stored even while busy or not ready, so it still applies on the next
        // render.
        color = value;

        if (busy)
            return;

        if (!ready)
            return;

        notifyRectChanged(null);
    }

    @Override
    public void setSource(Bitmap bitmap) throws OutOfMemoryError {
        // Calling this again replaces faceDetector, so any points copied in by setPoints are lost
        // until setPoints runs again.
        super.setSource(bitmap);

        ready = true;

        faceDetector = new FaceInfo();
        faceDetector.init();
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
     * Unlike the other setters, this does not check ready, so it can set paused and request a
     * redraw before setSource. While paused, processRegion returns an unmodified copy;
     * applyPattern clears the flag.
     */
    public void pause() {

        if (busy)
            return;

        paused = true;

        notifyRectChanged(null);
    }

    /**
     * Does not switch the tool on or off; it only picks which engine call processRegion makes.
     */
    @Override
    public void setEnabled(boolean value) {
        multiFace = value;
    }

    @Override
    public FaceEditState.LandmarkRegion getController() {
        return FaceEditState.LandmarkRegion.LAND_EYE;
    }

    /**
     * Copies exactly the first 68 points into the detector's shape, so p must hold at least 68
     * entries; the ready check guarantees faceDetector exists.
     */
    @Override
    public void setPoints(PointF[] p) {

        if (busy)
            return;

        if (!ready)
            return;

        for (int k = 0; k < 68; k++) {
            faceDetector.shape.points[k].x = p[k].x;
            faceDetector.shape.points[k].y = p[k].y;
        }

        notifyRectChanged(null);
    }

    /**
     * list.get(0) sits outside the try blocks, so an empty mask list throws
     * IndexOutOfBoundsException. A one-mask pattern sets faceCount to 1 and rebuilds only layer 0.
     */
    public void applyPattern(PatternInfo info) {

        if (busy)
            return;

        paused = false;

        ArrayList<MaskInfo> list = info.getMaskInfoList();
        AssetManager am = context.getAssets();
        MaskInfo mask = list.get(0);
        faceCount = list.size();

        // If opening or decoding the asset fails, the error is only logged, and the layer keeps
        // whatever fields were set before the failure.
        try (InputStream in = am.open("selfix/" + mask.getMaskUrl())) {

            Bitmap mBitmap = BitmapFactory.decodeStream(in);
            Mat ma = new Mat(mBitmap.getHeight(), mBitmap.getWidth(), CvType.CV_8UC4);
            // With false, the RGBA pixels are copied as stored, without un-premultiplying alpha.
            Utils.bitmapToMat(mBitmap, ma, false);
            for (Mat channel : firstMats)
                channel.release();

            // the fourth channel of the mask is handed to the engine as its alpha
            Core.split(ma, firstMats);
            layers[0].alphaAddr = firstMats.get(3).getNativeObjAddr();
            layers[0].width = ma.cols();
            layers[0].height = ma.rows();
            layers[0].rightEye.x = mask.getRightEye().x;
            layers[0].rightEye.y = mask.getRightEye().y;
            layers[0].mouth.x = mask.getMouth().x;
            layers[0].mouth.y = mask.getMouth().y;
            layers[0].nose.x = mask.getNose().x;
            layers[0].nose.y = mask.getNose().y;
            layers[0].leftEye.x = mask.getLeftEye().x;
            layers[0].leftEye.y = mask.getLeftEye().y;
            layers[0].index = 0;

            // Only the split planes are kept; the combined four-channel Mat is released here.
            ma.release();
        } catch (Exception ex) {
            Logger.error(ex);
        }

        // The second mask is read only when the pattern lists exactly two.
        if (faceCount == 2) {

            mask = list.get(1);

            try (InputStream in = am.open("selfix/" + mask.getMaskUrl())) {

                Bitmap mBitmap = BitmapFactory.decodeStream(in);
                Mat ma = new Mat(mBitmap.getHeight(), mBitmap.getWidth(), CvType.CV_8UC4);
                Utils.bitmapToMat(mBitmap, ma, false);

                for (Mat channel : secondMats)
                    channel.release();
                Core.split(ma, secondMats);
                layers[1].alphaAddr = secondMats.get(3).getNativeObjAddr();
                layers[1].width = ma.cols();
                layers[1].height = ma.rows();
                layers[1].rightEye.x = mask.getRightEye().x;
                layers[1].rightEye.y = mask.getRightEye().y;
                layers[1].mouth.x = mask.getMouth().x;
                layers[1].mouth.y = mask.getMouth().y;
                layers[1].nose.x = mask.getNose().x;
                layers[1].nose.y = mask.getNose().y;
                layers[1].leftEye.x = mask.getLeftEye().x;
                layers[1].leftEye.y = mask.getLeftEye().y;
                layers[1].index = 1;

                ma.release();
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }

        // The layers are updated even before setSource, but the redraw is only requested once the
        // tool is ready.
        if (!ready)
            return;

        notifyRectChanged(null);
    }

    @Override
    public void onValueChanged(float value) {

        strength = value;

        if (!ready)
            return;

        if (busy)
            return;

        notifyRectChanged(null);
    }

    /**
     * Copies resultMat into dest. dest must be mutable and must match the source's size and
     * config. If resultMat has a different size, a scaled copy of dest is filled and returned
     * instead, so callers must use the return value.
     */
    @Override
    public Bitmap apply(Bitmap dest) {

        if (!dest.isMutable()) {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        }

        if (sourceBitmap == null) {
            throw new IllegalStateException("Tool not initialized");
        }

        if (dest.getWidth() != sourceBitmap.getWidth() || dest.getHeight() != sourceBitmap.getHeight() || !dest.getConfig().equals(sourceBitmap.getConfig())) {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        }

        if (dest.getWidth() != resultMat.width() || dest.getHeight() != resultMat.height()) {
            dest = Bitmap.createScaledBitmap(dest, resultMat.width(), resultMat.height(), false);
        }

        Utils.matToBitmap(resultMat, dest);

        return dest;
    }

    /**
     * Before setSource it returns dst unchanged. After that it releases the dst passed in and
     * always returns a fresh clone of src. The engine edits that clone only when the face state is
     * locked, no call is in progress, the clone is non-empty and the tool is not paused.
     */
    @Override
    public Mat processRegion(Mat src, Mat dst, org.opencv.core.Rect roi) {

        if (!ready)
            return dst;

        // Encoded on every call, even when the lock check then skips the engine.
        byte[] colorBytes = BitmapLoader.getColorBytes(color);

        if (dst != null)
            dst.release();

        dst = src.clone();

        if (FaceEditState.getInstance().isLocked()) {

            if (!busy) {

                busy = true;

                if (!dst.empty() && !paused) {
                    if (!multiFace)
                        SelfixApp.getEngine().applyEyeLiner(dst.getNativeObjAddr(), layers, faceCount, colorBytes, strength);
                    else {
                        // The landmark variant gets a one-element array holding the single
                        // faceDetector, with a count of 1.
                        FaceInfo[] faceArray = new FaceInfo[1];
                        faceArray[0] = faceDetector;
                        SelfixApp.getEngine().applyEyeLinerWithFaces(dst.getNativeObjAddr(), layers, faceCount, colorBytes, strength, faceArray, 1);
                    }
                }

                busy = false;
            }
        }

        return dst;
    }

    /**
     * This tool exports no region and returns null; updateBitmap below does nothing.
     */
    @Override
    public Bitmap exportRegion(Rect bounds) {
        return null;
    }

    @Override
    public void updateBitmap(Bitmap bitmap) {

    }
}
