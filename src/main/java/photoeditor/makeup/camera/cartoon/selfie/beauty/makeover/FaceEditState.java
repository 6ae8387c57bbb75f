/*
 * Process-wide holder for one face-editing session: up to three working bitmaps, the faces found
 * by detection, which face is selected, and view geometry such as zoom, drag and rotation. Each
 * bitmap setter keeps its own mutable copy of the input and recycles the copy it replaces; clear()
 * recycles all three. Face data must be loaded with setFaces and a face picked with
 * setSelectedFace before getSelectedFace, getFaceAreaRatio or hasLandmark can use landmark points.
 * hasLandmark tests whether one region's points lie inside the image, allowing for rotation.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Pair;

import com.selfix.FaceDetectEngine.FaceInfo;

import java.util.ArrayList;

import lib.log.Logger;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.billing.PurchaseManager;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model.KeyListenerPair;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.ProgressOverlay;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.HorSquareImageView;

public class FaceEditState {

    /**
     * Each region is an inclusive start..end range of indices into face.shape.points. hasLandmark
     * uses literal ranges rather than these fields, and it has no case for LAND_ALL or LAND_PUPIL,
     * so those return false once a face is selected.
     */
    public enum LandmarkRegion {
        LAND_ALL(0, 67), LAND_OUTLINE(0, 16), LAND_EYEBROW(17, 26), LAND_NOSE(27, 35), LAND_EYE(36, 47), LAND_LIP(48, 67),
        LAND_PUPIL(68, 69);

        public final int start;
        public final int end;

        LandmarkRegion(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    public Bitmap tempBitmap;
    public PurchaseManager renderer;
    public ProgressOverlay progressOverlay;
    public Bitmap backupBitmap;
    public Bitmap currentBitmap;
    public int canvasCenterY;
    public boolean isDirty;
    public boolean isSaved;
    public boolean pendingUpdate;
    /**
     * Seven entries, all false until set by callers.
     */
    public boolean[] flags;
    public boolean zoomEnabled;
    public HorSquareImageView squareImageView;
    public boolean skipTutorial = false;
    private FaceInfo[] faces;
    /**
     * -1 means no count has been set yet; hasLandmark treats any value below 1 as "nothing to
     * check".
     */
    private int faceCount = -1;
    private int selectedIndex = -1;
    public int rotation = 0;
    private int lipGap = -1;
    private String uploadedImageId;
    private KeyListenerPair pendingFilter = null;
    public boolean isLoaded = false;
    private boolean facesDetected = false;
    private boolean landmarksReady = false;

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static FaceEditState sInstance = new FaceEditState();
    public PointF zoomCenter = new PointF(-1, -1);
    public float zoomScale = -1;
    public Pair<Float, PointF> lastZoomDetails = new Pair<>(-1F, new PointF(-1, -1));
    public boolean isEnabled = true;
    public PointF center = new PointF(-1, -1);
    public PointF dragPoint = new PointF(-1, -1);
    public float angle = -1;
    public Bitmap previewBitmap;
    public boolean flipped;
    public boolean editorActive;
    public boolean editorReady;
    public SelfixApp.VisibilityTracker tracker;

    public FaceEditState() {
        new ArrayList<>();
        flags = new boolean[7];
    }

    public static FaceEditState getInstance() {
        return sInstance;
    }

    public void setPaused(boolean b) {

    }

    /**
     * faceCount is stored even when nFace is zero or negative, but faces then keeps whatever array
     * it had before. pFaces must hold at least nFace entries. Each entry goes into a new FaceInfo
     * through copyFrom, so the caller's objects are not kept.
     */
    public void setFaces(FaceInfo[] pFaces, int nFace) {
        faceCount = nFace;
        if (nFace <= 0) {
            Logger.warn("faceCnt %s", nFace);
            return;
        }
        faces = new FaceInfo[nFace];
        for (int i = 0; i < nFace; i++) {
            faces[i] = new FaceInfo();
            faces[i].copyFrom(pFaces[i]);
        }
    }

    public void setSelectedFace(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * A negative index gives null. An index at or past faces.length throws, and so does any index
     * if setFaces never received a positive count.
     */
    public FaceInfo getSelectedFace() {
        if (selectedIndex < 0)
            return null;
        return faces[selectedIndex];
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    public Bitmap getResultBitmap() {
        return getCurrentBitmap();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getLipGap() {
        return lipGap;
    }

    public boolean isFaceDetectionDone() {
        return facesDetected;
    }


    public FaceInfo[] getFaces() {
        return faces;
    }

    /**
     * Treats the face as an ellipse. Its width is the x distance between points 2 and 14. Its top
     * is point 8 mirrored about point 29, so the height is 2·|y8 − y29|. Example: x2=100, x14=300,
     * y29=200, y8=300 gives semi-axes 100 and 100 and an area of about 31416. On a 1000×1000
     * bitmap the ratio is about 0.031. Returns 0 with no face or no bitmap.
     */
    public float getFaceAreaRatio() {
        FaceInfo face = getSelectedFace();
        if (face == null) return 0;

        Bitmap bitmap = getInstance().getCurrentBitmap();
        if (bitmap == null) return 0;

        int width = bitmap.getWidth(), height = bitmap.getHeight();

        PointF[] marks = face.shape.points;
        final float faceLength = Math.abs(marks[14].x - marks[2].x);
        final float eyeBrownY = marks[8].y;
        final float faceTop = marks[29].y - (eyeBrownY - marks[29].y);

        // ellipse area of the face relative to the image area
        float ratio = Math.abs(faceLength / 2) * (float) Math.PI * (Math.abs(eyeBrownY - faceTop) / 2) / (width * height);
        return ratio;
    }

    public int getCanvasCenterY() {
        return canvasCenterY;
    }

    public boolean isLocked() {
        return landmarksReady;
    }

    public KeyListenerPair getPendingFilter() {
        return pendingFilter;
    }

    public Bitmap getOriginalBitmap() {
        return backupBitmap;
    }

    public int getFaceCount() {
        Logger.debug("getnFace g_nFace %s", faceCount);
        return faceCount;
    }

    public void setLandmarksReady(boolean landmarksReady) {
        this.landmarksReady = landmarksReady;
    }


    public void setCanvasCenterY(int canvasCenterY) {
        this.canvasCenterY = canvasCenterY;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }

    /**
     * If the copy throws OutOfMemoryError, tempBitmap stays null because the old copy was already
     * recycled.
     */
    public void setSourceImage(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled())
            return;

        if (tempBitmap != null) {
            tempBitmap.recycle();
            tempBitmap = null;
        }
        try {
            tempBitmap = bitmap.copy(bitmap.getConfig(), true);
        } catch (OutOfMemoryError e) {
            Logger.error(e);
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    /**
     * Same replace-and-copy pattern as setSourceImage, for the bitmap returned by
     * getOriginalBitmap.
     */
    public void setOriginalBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled())
            return;
        if (backupBitmap != null) {
            backupBitmap.recycle();
            backupBitmap = null;
        }
        try {
            backupBitmap = bitmap.copy(bitmap.getConfig(), true);
        } catch (OutOfMemoryError e) {
            Logger.error(e);
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    /**
     * Overwrites the existing FaceInfo in place, so faces must already hold an object at index i
     * from setFaces.
     */
    public void setFace(FaceInfo face, int i) {
        faces[i].copyFrom(face);
    }

    public FaceInfo getFace(int i) {
        return faces[i];
    }

    public void setFacesDetected(boolean facesDetected) {
        this.facesDetected = facesDetected;
    }


    public boolean hasLandmark(LandmarkRegion regionFlag) {
        if (currentBitmap == null) return false;

        int width = currentBitmap.getWidth(), height = currentBitmap.getHeight();
        // A rotation of 90 or 270 swaps the bounds: 90/90%2 is 1, while 180 gives 0. A negative
        // value such as -90 gives -1 and does not swap.
        if (rotation / 90 % 2 == 1) {
            width = currentBitmap.getHeight();
            height = currentBitmap.getWidth();
        }

        // With no faces counted (including the initial -1), every region is reported as present,
        // before any face lookup.
        if (faceCount < 1) return true;
        FaceInfo face = getSelectedFace();
        if (face == null) return false;


        Logger.debug("switch landType %s", regionFlag);
        switch (regionFlag) {
            case LAND_OUTLINE:
                return arePointsInside(width, height, face, 0, 16);
            case LAND_EYEBROW:
                return arePointsInside(width, height, face, 17, 26);
            case LAND_NOSE:
                if (!arePointsInside(width, height, face, 27, 35)) return false;
                // Besides its own range, the nose also needs points 39 and 42 inside the image.
                return !(isPointOutside(width, height, face, 39) || isPointOutside(width, height, face, 42));

            case LAND_EYE:
                return arePointsInside(width, height, face, 36, 47);
            case LAND_LIP:
                return arePointsInside(width, height, face, 48, 67);
        }
        return false;
    }

    public String getUploadedImageId() {
        return uploadedImageId;
    }

    public void setLipGap(int lipGap) {
        this.lipGap = lipGap;
    }

    /**
     * Bounds are inclusive: a point exactly at x == width or y == height still counts as inside.
     */
    private boolean isPointOutside(int width, int height, FaceInfo face, int index) {
        PointF[] marks = face.shape.points;
        return (marks[index].x < 0 || marks[index].y < 0 || marks[index].x > width || marks[index].y > height);
    }

    /**
     * Fails at the first point outside the image; start and end are both checked.
     */
    private boolean arePointsInside(int width, int height, FaceInfo face, int start, int end) {
        for (int j = start; j <= end; j++) {
            if (isPointOutside(width, height, face, j))
                return false;
        }
        return true;
    }

    public void setResultBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled())
            return;

        Logger.debug("bitmap %s, g_bmpCurrent %s , bitmap == g_bmpCurrent? %s", bitmap, currentBitmap, bitmap == currentBitmap);
        // Passing the current bitmap back in skips the recycle. The field is then pointed at a
        // fresh copy, and the old object is left unrecycled.
        if (currentBitmap != null && currentBitmap != bitmap) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        try {
            currentBitmap = bitmap.copy(bitmap.getConfig(), true);
        } catch (IllegalStateException e) {
            Logger.error(e);
        } catch (NullPointerException e) {
            Logger.error(e);
        } catch (OutOfMemoryError e) {
            Logger.error(e);
        }

    }

    /**
     * Only recycles bitmaps not already recycled, then drops all three references; face data,
     * selection and zoom state are left untouched.
     */
    public void clear() {
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
        }
        if (backupBitmap != null && !backupBitmap.isRecycled()) {
            backupBitmap.recycle();
        }
        if (tempBitmap != null && !tempBitmap.isRecycled()) {
            tempBitmap.recycle();
        }


        currentBitmap = null;
        backupBitmap = null;
        tempBitmap = null;
    }

    public void setUploadedImageId(String uploadedImageId) {
        this.uploadedImageId = uploadedImageId;
    }

    public void setPendingFilter(KeyListenerPair pendingFilter) {
        this.pendingFilter = pendingFilter;
    }

}
