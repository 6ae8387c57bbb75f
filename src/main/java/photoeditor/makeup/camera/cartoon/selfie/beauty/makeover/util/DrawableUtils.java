/*
 * Colors drawables in two ways: one loads a drawable resource and returns it wrapped and tinted,
 * and the other puts a color filter on the drawable an ImageView already shows.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

import androidx.appcompat.content.res.AppCompatResources;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableUtils
{

    public static Drawable getTintedDrawable(Context context, int drawableResId, int color) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableResId);
        if (drawable != null) {
            // Wrapping before setTint lets DrawableCompat apply the tint on older platform
            // versions as well.
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, color);
            return drawable;
        }

        // Reached only when AppCompat returned null, and whatever this lookup returns comes back
        // untinted.
        return ContextCompat.getDrawable(context, drawableResId);
    }

    public static void setTintColor(ImageView imageView, int color) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                // SRC_ATOP paints the color only over the drawable's opaque pixels, so its shape
                // stays and its colors are replaced.
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            }
        }
    }
}
