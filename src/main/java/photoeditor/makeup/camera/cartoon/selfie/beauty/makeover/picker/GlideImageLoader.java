package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.zhihu.matisse.engine.ImageEngine;

import com.bumptech.glide.b_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.j_2;
import com.bumptech.glide.load.q.h.c_2;
import com.bumptech.glide.r.f_2;

/**
 * Image loader handed to the picker. The two placeholder methods have identical bodies, so a
 * change to one should be mirrored in the other.
 */
public class GlideImageLoader implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        j_2<Bitmap> requestBuilder = b_2.d(context).e();
        requestBuilder.a(uri);
        requestBuilder.a(new f_2()
                .a(resize, resize)
                .a(placeholder)
                .c())
                .a(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        j_2<Bitmap> requestBuilder = b_2.d(context).e();
        requestBuilder.a(uri);
        requestBuilder.a(new f_2()
                .a(resize, resize)
                .a(placeholder)
                .c())
                .a(imageView);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        j_2<c_2> requestBuilder = b_2.d(context).g();
        requestBuilder.a(uri);
        requestBuilder.a(new f_2()
                .a(resizeX, resizeY)
                .a(g_2.HIGH)
                .g())
                .a(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        b_2.d(context)
                .a(uri)
                .a(new f_2()
                        .a(resizeX, resizeY)
                        .a(g_2.HIGH)
                        .g())
                .a(imageView);
    }
}
