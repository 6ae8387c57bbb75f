/*
 * LRU cache of bitmaps by string key; maxSize is counted in bytes, since each entry weighs its
 * byte count.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache extends LruCache<String, Bitmap> {

    public BitmapCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }

}
