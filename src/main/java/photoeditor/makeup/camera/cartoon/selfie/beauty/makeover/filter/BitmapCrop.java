package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Bitmap cropping helper.
 */
public class BitmapCrop {

    /**
     * Return a cropped bitmap (smaller  than original), cropped to specified
     * bounds.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        // A rect with a negative left or right edge, or with its edges reversed or equal, gives null
        // rather than an exception.
        if (rect.left < 0 || rect.right < 0 || rect.height() <= 0 || rect.width() <= 0) {
            return null;
        }
        Bitmap croppedImage = Bitmap.createBitmap(rect.width(),
                rect.height(), bitmap.getConfig());
        Canvas canvas = new Canvas(croppedImage);
        // The source is drawn at the negated corner so that the rect's top-left lands at the
        // origin. For example, (10,20,110,70) gives 100x50, drawn at (-10,-20).
        canvas.drawBitmap(bitmap, -rect.left, -rect.top, null);
        return croppedImage;
    }
}
