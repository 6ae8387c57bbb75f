// Stand-in for SuperToasts' com.github.johnpersano.supertoasts.library.SuperToast (the library is not served): shows
// its text as a plain Android Toast.
package com.github.johnpersano.supertoasts.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

public class SuperToast {

    public interface OnDismissListener {
        void onDismiss(View view, Parcelable token);
    }

    private final Context context;
    private String text;
    private int duration;
    private OnDismissListener onDismissListener;

    SuperToast(Context context) {
        this.context = context;
    }

    public SuperToast setText(String text) {
        this.text = text;
        return this;
    }

    /** In milliseconds; over 2000 shows a long Toast. */
    public SuperToast setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /** The frame, colour and animations are the library's look; a plain Toast has its own. */
    public SuperToast setFrame(int frame) {
        return this;
    }

    public SuperToast setColor(int color) {
        return this;
    }

    public SuperToast setAnimations(int animations) {
        return this;
    }

    /** The listener runs once the duration has passed, when the toast is gone. */
    public SuperToast setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public void show() {
        Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        if (onDismissListener != null) {
            // The listener gets null for both the view and the token, where SuperToasts passes the
            // toast's view; it runs once duration has passed, whether or not the Toast is still
            // showing.
            new Handler(Looper.getMainLooper()).postDelayed(() -> onDismissListener.onDismiss(null, null), duration);
        }
    }
}
