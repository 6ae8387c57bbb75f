/*
 * A LookupFilter for the neutral look: CURVE_SHADER, with the look_neutral drawable added as its
 * only lookup texture.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup;

import android.content.Context;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

public class NeutralLook extends LookupFilter {

    public NeutralLook(Context context) {
        super(context, CURVE_SHADER);
        addLookupTexture(R.drawable.look_neutral);
    }
}
