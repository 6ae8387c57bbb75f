/*
 * Applies a lip color to a face image through the app's native engine, working on OpenCV matrices.
 * Color, intensity and warp changes arrive through the listener methods, and each one calls
 * notifyRectChanged so that processRegion runs again. processRegion clones the source and colors
 * its lips, either through the engine's own detection or, in multi-face mode, from the 68 landmark
 * points copied in by setPoints. setSource must be called first: it sets ready and creates the
 * FaceInfo that setPoints writes into, and every update before it is ignored. apply then copies
 * the stored result matrix into a bitmap supplied by the caller.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.selfix.FaceDetectEngine.FaceInfo;

import java.security.InvalidParameterException;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.SelfixApp;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.MatImageTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener.ShapeListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener.FloatValueListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener.IntValueListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.BitmapLoader;

public class LipTool extends MatImageTool implements ShapeListener, FloatValueListener, IntValueListener {

    /**
     * Landmark holder created by setSource; setPoints overwrites its 68 points, and processRegion
     * passes it as the only face in multi-face mode.
     */
    private FaceInfo faceDetector;

    /**
     * Packed color int, converted by BitmapLoader.getColorBytes before every engine call.
     */
    public int color = -1;

    private float intensity = 0.5f;
    private float radius = 0.3f;

    private boolean warp =false;
    /**
     * Set only by setSource; until then the setters only store a value or return, and
     * processRegion returns dst untouched.
     */
    private boolean ready=false;
    /**
     * When true, processRegion returns the plain clone without coloring; pauseEffect sets it and a
     * new color clears it.
     */
    private boolean redraw=false;
    /**
     * True only around the engine call in processRegion; a color that arrives meanwhile is
     * dropped, while intensity and warp are stored without a redraw.
     */
    private boolean processing=false;
    private boolean multiFace=false;
    Rect dirtyRect=new Rect();

    public LipTool(Context context, FilterToolsBar toolsBar){
        this.overlay = EditorTool.LIP_COLOR;

        prepare();
    }

    @Override
    public void prepare(){
        dirtyRect.setEmpty();
    }

    // =============================== IMPL ===============================
    @Override public void onValueChanged( int value ) {
        // Unlike intensity and warp, a color that arrives while the engine runs is discarded
        // entirely.
        if(processing) return;

        color =value;
        if(!ready) return;

        // Clearing redraw undoes pauseEffect, so the next pass colors the lips again.
        redraw=false;
        notifyRectChanged(null);
    }

    @Override
    public void setSource( Bitmap src ) throws OutOfMemoryError {
        super.setSource(src);
        ready=true;
        redraw=false;

        // A new FaceInfo is made for each source, so points from an earlier image are not reused.
        faceDetector = new FaceInfo();
        faceDetector.initialize();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The flag selects multi-face mode rather than turning the tool on or off.
        this.multiFace = enabled;
    }

    @Override
    public Rect getBounds() {
        return dirtyRect;
    }
    @Override
    public FaceEditState.LandmarkRegion getController() {
        return FaceEditState.LandmarkRegion.LAND_LIP;
    }
    @Override
    public void setPoints( PointF[] points) {
        if(processing) return;

        if(!ready) return;

        // Copies exactly 68 points, so the caller's array needs at least that many; faceDetector
        // exists here because ready is only set after it is created.
        for(int i=0;i<68;i++)
        {
            faceDetector.shape.points[i].x = points[i].x;
            faceDetector.shape.points[i].y = points[i].y;
        }
        notifyRectChanged(null);
    }

    public void setWarp(boolean warp){
        this.warp = warp;
        if(processing) return;

        if(!ready) return;

        notifyRectChanged(null);
    }

    public void pauseEffect(){
        if(processing) return;

        if(!ready) return;

        redraw=true;
        notifyRectChanged(null);
    }

    @Override
    public void onValueChanged( float value ) {
        intensity =value;
        if(processing) return;
        if(!ready) return;
        notifyRectChanged(null);
    }

    @Override
    public Bitmap apply( Bitmap dst ) {
        if(!dst.isMutable()) throw new InvalidParameterException("Destination bitmap must be mutable.");
        if(sourceBitmap ==null)
            throw new IllegalStateException("Tool not initialized");

        if(dst.getWidth()!=sourceBitmap.getWidth()
            || dst.getHeight()!=sourceBitmap.getHeight()
            || !dst.getConfig().equals(sourceBitmap.getConfig()))
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");

        // Because dst already matches the source, this rescale happens only when resultMat has
        // another size; createScaledBitmap then returns a new bitmap, so callers must use the
        // returned value.
        if(dst.getWidth()!= resultMat.width()|| dst.getHeight()!= resultMat.height())
            dst = Bitmap.createScaledBitmap(dst, resultMat.width(), resultMat.height(),false);

        Utils.matToBitmap(resultMat,dst);
        return dst;
    }

    @Override
    public Mat processRegion(Mat src, Mat dst, org.opencv.core.Rect r ) {
        if(!ready) return dst;
        byte[] colorBytes= BitmapLoader.getColorBytes(color);

        // Once ready, the caller's dst is released and a fresh clone is returned, so the caller
        // must keep the returned matrix in place of dst.
        if(dst!=null) dst.release();
        Mat source=src.clone();
        {
            // The engine runs only while FaceEditState is locked and no other pass is in progress;
            // otherwise the unmodified clone comes back.
            if(FaceEditState.getInstance().isLocked() && !processing)
            {
                {
                    processing=true;

                    if(!source.empty()&&!redraw)
                    {
                        if(!multiFace)
                            SelfixApp.getEngine().applyLipColor(source.getNativeObjAddr(),colorBytes,radius,intensity,warp);
                        else
                        {
                            FaceInfo[] faces= new FaceInfo[]{faceDetector};
                            // Passes the single stored landmark set with a face count of 1.
                            SelfixApp.getEngine().applyLipColorToFaces(source.getNativeObjAddr(),colorBytes,radius,intensity,warp,faces,1);
                        }
                    }

                    processing=false;
                }
            }
        }

        return source;
    }

    @Override
    public Bitmap exportRegion(Rect r ) {
        return null;
    }

    @Override
    public void updateBitmap(Bitmap bmp) {

    }

}
