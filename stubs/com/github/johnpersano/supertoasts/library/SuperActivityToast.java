// Stand-in for SuperToasts' com.github.johnpersano.supertoasts.library.SuperActivityToast (the library is not served).
package com.github.johnpersano.supertoasts.library;

import android.content.Context;

public class SuperActivityToast extends SuperToast {

    SuperActivityToast(Context context) {
        super(context);
    }

    /** The style and type are the library's look; the toast shows as a plain Toast. */
    public static SuperActivityToast create(Context context, Style style, int type) {
        return new SuperActivityToast(context);
    }
}
