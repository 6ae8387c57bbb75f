/*
 * Bitmap and OpenCV helpers. addRoundedFrame builds a rounded-corner copy of a picture with a
 * white outline and a centred circle. calculateCropRect finds a small square around a point,
 * clamped to an image, and drawDot paints a translucent white dot.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.widget.Toast;

import org.opencv.core.Mat;
import org.opencv.core.Point;

import timber.log.Timber;

public class FrameRenderer {

    public static Bitmap addRoundedFrame(Bitmap bitmap, Context context){
        return FrameRenderer.createRoundedFrame(bitmap, Color.WHITE, 20, 3, context);
    }

    /**
     * Returns null after a toast if the bitmaps don't fit in memory, so callers must handle null.
     */
    private static Bitmap createRoundedFrame(Bitmap inputBitmap, int frameColor, int cornerRadiusDp, int strokeWidthDp, Context context) {
        try {
            // The result is a new ARGB bitmap the size of the input; the input itself is not drawn
            // on.
            Bitmap frame = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvasFrame = new Canvas(frame);

            int strokeWidth = dpToPx(context, strokeWidthDp);
            int cornerRadius = dpToPx(context, cornerRadiusDp);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, inputBitmap.getWidth(), inputBitmap.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvasFrame.drawARGB(0, 0, 0, 0);

            // The filled shape acts as a mask: with SRC_IN, the picture drawn next keeps only the
            // pixels inside the rounded rectangle, and the corners stay transparent.
            canvasFrame.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            canvasFrame.drawBitmap(inputBitmap, rect, rect, paint);

            // SRC_IN is still set, so the outline and the circle show only where the picture
            // already is, never in the transparent corners.
            paint.setAntiAlias(true);
            paint.setColor(frameColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            canvasFrame.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);


            paint.setStrokeWidth(strokeWidth * 2);
            // The circle's radius is a fifth of the width, for example 200 px for a 1000 px
            // picture, and its stroke is twice the outline's.
            canvasFrame.drawCircle(rectF.centerX(), rectF.centerY(), rectF.width() / 5, paint);


            return frame;
        } catch (OutOfMemoryError oom) {
            Toast.makeText(context, "Low Memory", Toast.LENGTH_SHORT).show();
            Timber.e(oom);
        }
        return null;
    }

    /**
     * Truncates toward zero: 3 dp at density 2.75 gives 8.25, so 8 px.
     */
    private static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    public static org.opencv.core.Rect calculateCropRect(Mat image, int x, int y) {

        // square crop centred on (x, y), clamped to the image bounds
        int cropSize = 2 * (Math.min((int) image.width(),(int) image.height()) / 24);
        org.opencv.core.Rect cropRect = new org.opencv.core.Rect(x - (cropSize/2), y - (cropSize/2), cropSize, cropSize);
        Point tl = cropRect.tl();
        Point br = cropRect.br();

        // The corners are clamped and rebuilt into a new rectangle. For example, centre (10, 400)
        // in a 1200 x 800 image gives tl (-23, 367), moved to (0, 367), and br (43, 433), moved to
        // (66, 433).
        tl.x = Math.min(Math.max(0, tl.x), image.width() - cropSize);
        tl.y = Math.min(Math.max(0, tl.y), image.height() - cropSize);
        br.x = Math.min(Math.max(cropSize, br.x), image.width());
        br.y = Math.min(Math.max(cropSize, br.y), image.height());
        cropRect = new org.opencv.core.Rect(tl, br);

        // A second pass on inclusive corners keeps the rectangle inside the image if the first
        // pass left it overhanging.
        int x1 = cropRect.x;
        int y1 = cropRect.y;
        int x2 = x1 + cropRect.width - 1;
        int y2 = y1 + cropRect.height - 1;
        if (x1 < 0) {
            x1 = 0;
        }
        if (y1 < 0) {
            y1 = 0;
        }
        if (x2 >= image.width()) {
            x2 = (int) (image.width() - 1);
        }
        if (y2 >= image.height()) {
            y2 = (int) (image.height() - 1);
        }
        cropRect.x = x1;
        cropRect.y = y1;
        cropRect.width = x2 - x1 + 1;
        cropRect.height = y2 - y1 + 1;
        return cropRect;
    }

    public static void drawDot(Canvas canvas, float x,  float   y, float radius){
        Paint dotPaint = new Paint();
        dotPaint.setColor(Color.WHITE);
        // Alpha 100 of 255 makes the dot translucent.
        dotPaint.setAlpha(100);
        dotPaint.setStrokeWidth(5f);
        canvas.drawCircle(x, y,radius, dotPaint);
    }
}
