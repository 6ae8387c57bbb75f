/*
 * Zooms the photo canvas toward the selected face held in the shared FaceEditState. zoomToFace
 * turns the width of the face bounds into a percent of the drawable width and maps that percent to
 * a fraction of the canvas's max zoom. It then animates to that zoom around the center of the
 * rectangle that getFaceRect returns. getFaceRect converts landmark points from bitmap pixels to
 * view coordinates, fitting the image inside the top 85% of the view's height. Both methods return
 * early when there are no faces, and zoomToFace also stops when getFaceRect has no bitmap to
 * measure against.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.selfix.FaceDetectEngine.FaceInfo;

import lib.log.Logger;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TouchImageView;

/**
 * Zooms the canvas toward the selected face. The zoom factor depends on how wide the face is
 * compared with the image width.
 */
public class FaceZoomHelper {
    public static void zoomToFace(TouchImageView userPhotoCanvas) {
        int faceCount = FaceEditState.getInstance().getFaceCount();
        Logger.debug("faceCount %s", faceCount);
        // Checked before getSelectedFace, so that call is never made with zero faces.
        if (faceCount == 0) {
            Logger.debug("no face -> no zoom in");
            return;
        }

        Logger.debug("userPhotoCanvas.isZoomed() %s",userPhotoCanvas.isZoomed());
        float zoom=userPhotoCanvas.getCurrentZoom();
        Logger.debug("userPhotoCanvas.getCurrentZoom() %s",zoom);
        Logger.debug("GlobalObject.getInstance().g_zoomScale %s", FaceEditState.getInstance().zoomScale);
        float maxZoomScale = userPhotoCanvas.getMaxZoom();
        FaceInfo.Face faceItems = FaceEditState.getInstance().getSelectedFace().shape;
        Rect rect = faceItems.bounds;
        PointF nose = faceItems.points[30];
        float imageWidth = userPhotoCanvas.getMatchViewWidth();
        float imageHeight = userPhotoCanvas.getMatchViewHeight();
        int viewTotalWidth = userPhotoCanvas.getViewWidth();
        int viewTotalHeight = userPhotoCanvas.getViewHeight();

        int drawableWidth = userPhotoCanvas.getDrawableWidth();
        int drawableHeight = userPhotoCanvas.getDrawableHeight();

        Logger.debug("userPhotoCanvas.getMatchViewWidth() %s", imageWidth);
        Logger.debug("userPhotoCanvas.getMatchViewHeight() %s", imageHeight);

        Logger.debug("userPhotoCanvas.getDrawableWidth() %s", drawableWidth);
        Logger.debug("userPhotoCanvas.getDrawableHeight() %s", drawableHeight);

        Logger.debug("userPhotoCanvas.getViewWidth() %s", viewTotalWidth);
        Logger.debug("userPhotoCanvas.getViewHeight() %s", viewTotalHeight);

        int rawFaceWidth = rect.width();
        // Face width as a truncated percent of the image width, both in the bitmap's pixels. Bounds
        // 300 wide in a bitmap 1000 wide give 30.
        float fraction = rawFaceWidth / (float) drawableWidth;
        int faceWidth = (int) (100.0f * fraction);

        // Half the spare space on each axis when the drawable sits centered at its own size;
        // focusPoint is the nose landmark shifted by these margins.
        float leftOffset = 0.5f*(viewTotalWidth - drawableWidth);
        float topOffset = 0.5f*(viewTotalHeight - drawableHeight);

        Point centerPoint = new Point(rect.centerX(), rect.centerY());
        PointF focusPoint = new PointF(nose.x, nose.y);
        focusPoint.offset(leftOffset, topOffset);


        RectF faceRect = getFaceRect(userPhotoCanvas);
        if (faceRect == null) {
            return;
        }

        PointF pointF = new PointF(faceRect.centerX(), faceRect.centerY());
        // The focus is given as fractions of the view size: a rect centered at x 540 in a view
        // 1080 wide gives 0.5.
        PointF pointFraction = new PointF(faceRect.centerX() / viewTotalWidth, faceRect.centerY() / viewTotalHeight);

        // -1 marks no bucket, which happens for a face over 80 percent wide or under 1 percent,
        // since that truncates to 0. The buckets include their upper bound, so 70 gives 0.2 and 71
        // gives 0.18.
        float proportionMax = -1;

        if (70 < faceWidth && faceWidth <= 80){
            proportionMax = 0.18f;
        }
        else if (50 < faceWidth && faceWidth <= 70){
            proportionMax = 0.2f;
        }
        else if (20 < faceWidth && faceWidth <= 50){
            proportionMax = 0.4f;
        }
        else if (10 < faceWidth && faceWidth <= 20){
            proportionMax = 0.6f;
        }
        else if (0 < faceWidth && faceWidth <= 10){
            proportionMax = 0.8f;
        }

        double yCalculated;

        yCalculated = -0.00857*faceWidth+0.83022;

        Logger.debug("rectWidth=%s, drawableWidth=%s, rectWidth / drawableWidth = %s", rawFaceWidth, drawableWidth, fraction);
        Logger.debug("faceWidth divide by drawableWidth %s%%", faceWidth);
        Logger.debug("centerPoint %s", centerPoint);
        Logger.debug("nosePosition %s", nose);
        Logger.debug("leftOffset %s, topOffset %s", leftOffset, topOffset);
        Logger.debug("focusPoint %s", focusPoint);
        Logger.debug("pointF %s", pointF);
        Logger.debug("pointFraction %s", pointFraction);
        Logger.debug("proportionMax %s", proportionMax);
        Logger.debug("Regression ŷ=%s",yCalculated);

        // Bucket fraction times max zoom: faceWidth 30 with a max zoom of 5 gives 0.4 × 5 = 2.0.
        float scale = maxZoomScale*proportionMax;
        // Tested first, so a canvas already at the target zoom returns before the other checks.
        if (scale == zoom){

            Logger.debug("no need to zoom, already scaled to: %sx", scale);
            return;
        }

        else if (proportionMax == -1){

            Logger.debug("no need to zoom, faceWidth is greater than %s%% imageWidth: (%s)",80, faceWidth);
            return;
        }
        else if (scale <= 1){
            Logger.debug("no need to zoom, pending scale is less than or equals to one (%s)", scale);
            return;
        }

        Logger.debug("scaling by: %sx", scale);
        userPhotoCanvas.setZoomAnimated(scale, pointFraction.x, pointFraction.y, () -> {
            userPhotoCanvas.syncZoomScale();
            Logger.debug("GlobalObject.getInstance().g_zoomScale: %s, scale: %s", FaceEditState.getInstance().zoomScale, scale);
        });
    }

    public static RectF getFaceRect(TouchImageView userPhotoCanvas) {
        int faceCount = FaceEditState.getInstance().getFaceCount();
        Logger.debug("faceCount %s", faceCount);
        if (faceCount == 0) {
            Logger.debug("no face -> no zoom in");
            return null;
        }

        FaceInfo selectedFace = FaceEditState.getInstance().getSelectedFace();
        RectF faceRect = new RectF();
        int viewWidth = userPhotoCanvas.getWidth();
        // Only 85 percent of the height is treated as the image area, so the image is fitted and
        // centered within the upper part of the view.
        int viewHeight = (int) (userPhotoCanvas.getHeight() * 0.85f);

        Bitmap currentBitmap = FaceEditState.getInstance().getCurrentBitmap();
        if (currentBitmap == null) {
            return null;
        }

        int imageWidth = currentBitmap.getWidth();
        int imageHeight = currentBitmap.getHeight();

        float scaleX = (float) viewWidth / (float) imageWidth;
        float scaleY = (float) viewHeight / (float) imageHeight;
        // Fit-inside scale, taking the smaller axis ratio. A view 1080 wide with a fitting area
        // 1700 tall and a 2160 × 2160 bitmap give ratios of 0.5 and about 0.79, so the scale is
        // 0.5, offsetX is 0 and offsetY is (1700 − 1080) / 2 = 310.
        float scaleFactor = Math.min(scaleX, scaleY);
        float offsetX = (viewWidth - imageWidth * scaleFactor) / 2f;
        float offsetY = (viewHeight - imageHeight * scaleFactor) / 2f;

        // The horizontal edges come from points 2 and 14 of the face shape, and the vertical ones
        // from points 8 and 33.
        PointF[] b = selectedFace.shape.points;
        float left = b[2].x;
        float right = b[14].x;
        float top = b[8].y;
        float bottom = b[33].y;

        // RectF.set stores values without sorting, so top holds point 33's y and bottom holds
        // point 8's y. zoomToFace reads only the center, which this order does not change.
        faceRect.set(left, bottom, right, top);

        faceRect.set(faceRect.left * scaleFactor + offsetX,
                faceRect.top * scaleFactor + offsetY,
                faceRect.right * scaleFactor + offsetX,
                faceRect.bottom * scaleFactor + offsetY);

        return faceRect;
    }

}
