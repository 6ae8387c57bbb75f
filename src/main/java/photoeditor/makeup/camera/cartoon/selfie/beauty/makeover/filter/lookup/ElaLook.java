/*
 * A fixed look: the curve shader reading its single curve image, drawable look_ela, through
 * inputImageTexture2.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup;

import android.content.Context;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

public class ElaLook extends LookupFilter {

    public ElaLook(Context context) {
        super(context, CURVE_SHADER);
        addLookupTexture(R.drawable.look_ela);
    }
}
