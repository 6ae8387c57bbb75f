/*
 * Implements the Matisse ImageEngine with Glide so the picker can draw its grid thumbnails and
 * full previews. Thumbnails are decoded as still bitmaps, cropped to a resize-by-resize square,
 * with the supplied placeholder. Previews keep the whole image inside resizeX by resizeY at high
 * priority; the GIF variant loads as an animated GifDrawable.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.zhihu.matisse.engine.ImageEngine;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;

public class GlideImageLoader implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // Both thumbnail methods use centerCrop after override(resize, resize), so each grid cell
        // shows a square bitmap cropped from the middle of the image.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
        requestBuilder.load(uri);
        requestBuilder.apply(new RequestOptions()
                .override(resize, resize)
                .placeholder(placeholder)
                .centerCrop())
                .into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // asBitmap decodes a GIF as a single still frame, so GIF thumbnails look the same as the
        // other grid thumbnails and do not animate.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
        requestBuilder.load(uri);
        requestBuilder.apply(new RequestOptions()
                .override(resize, resize)
                .placeholder(placeholder)
                .centerCrop())
                .into(imageView);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // asGif keeps the animation, and fitCenter scales it to fit within resizeX by resizeY
        // without cropping.
        RequestBuilder<GifDrawable> requestBuilder = Glide.with(context).asGif();
        requestBuilder.load(uri);
        requestBuilder.apply(new RequestOptions()
                .override(resizeX, resizeY)
                .priority(Priority.HIGH)
                .fitCenter())
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // With no asBitmap or asGif, Glide chooses the decoded type itself. fitCenter keeps the
        // whole image visible within resizeX by resizeY.
        Glide.with(context)
                .load(uri)
                .apply(new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH)
                        .fitCenter())
                .into(imageView);
    }
}
