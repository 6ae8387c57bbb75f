/*
 * Static helpers that move pictures between sources, bitmaps and storage. They decode from a
 * content URI, a file path or a drawable resource, shrink to a maximum side, bake a colour filter
 * into a copy, and write PNG files. saveToGallery builds on saveBitmap and adds a media scan only
 * when the write returned a path. No state is kept between calls; every method that draws
 * allocates a new ARGB_8888 bitmap, while scaleDown may hand back its own argument.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;

import androidx.appcompat.content.res.AppCompatResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lib.log.Logger;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.FileUtils;

public class BitmapUtils {

    /**
     * Reads the picture through the ContentResolver (content:, file: and android.resource: URIs).
     * Null when it cannot be read.
     */
    public static Bitmap decodeUri(Context context, Uri uri) {
        // try-with-resources closes the stream even when decoding fails. An IOException from
        // opening or closing, including a missing file, is logged and turns into null, and
        // decodeStream itself returns null for data it cannot decode.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.error(e);
            return null;
        }
    }

    public static Bitmap decodeFile(Context context, String path) {
        // Null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Shrinks the bitmap, keeping its proportions, so that its longer side is maxSide. A bitmap that
     * already fits is returned as it is.
     */
    public static Bitmap scaleDown(Bitmap bitmap, int maxSide) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSide) {
            return bitmap;
        }
        // Example: 4000x3000 with maxSide 1000 gives ratio 0.25 and a 1000x750 copy, so rounding
        // leaves the longer side at exactly maxSide. The last argument turns on bilinear filtering
        // for the shrink.
        float ratio = (float) maxSide / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                Math.round(bitmap.getHeight() * ratio), true);
    }

    /**
     * A new bitmap with the colour filter baked in.
     */
    public static Bitmap applyColorFilter(Bitmap bitmap, ColorFilter colorFilter) {
        // The copy is always ARGB_8888 and the same size as the source, whatever the source's
        // config. Drawing at 0,0 with the filter's paint writes every filtered pixel into it, and
        // the source is left unchanged.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(colorFilter);
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * Writes the bitmap as a PNG file into FileUtils.directoryPath and returns its path, or null
     * when it cannot be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        File directory = new File(FileUtils.directoryPath);
        directory.mkdirs();
        // The millisecond timestamp gives each save its own name; a second save in the same
        // millisecond would get the same name and write over the first file.
        File file = new File(directory, "selfix_" + System.currentTimeMillis() + ".png");
        // If mkdirs could not create the folder, the FileOutputStream constructor throws
        // FileNotFoundException, which is an IOException, so the method logs it and returns null.
        try (OutputStream out = new FileOutputStream(file)) {
            // The quality of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.error(e);
            return null;
        }
        Logger.debug("bitmap saved: %s", file);
        return file.getAbsolutePath();
    }

    /**
     * Saves the bitmap like saveBitmap and lets the media scanner add the file to the gallery.
     */
    public static void saveToGallery(Context context, Bitmap bitmap) {
        String path = saveBitmap(context, bitmap);
        if (path != null) {
            // Null mime types let the scanner go by the .png extension. No completion callback is
            // passed, so the caller is not told when the file appears.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }

    public static boolean isSameBitmap(Bitmap a, Bitmap b) {
        // Identity comes first, so two nulls count as the same. A null first argument with a
        // non-null second gives false, and sameAs compares size, config and pixel data.
        return a == b || (a != null && a.sameAs(b));
    }

    public static Bitmap toBitmap(Context context, int drawableId) {
        // Going through AppCompatResources lets vector resources load on older platforms too.
        return toBitmap(AppCompatResources.getDrawable(context, drawableId));
    }

    /**
     * Draws the drawable at its own size into a new bitmap.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        // The drawable must report a positive intrinsic width and height, because createBitmap
        // rejects zero or negative sizes.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds cover the whole bitmap, so the drawable is drawn 1:1 and fills it exactly.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
