/*
 * Image view whose height always equals its width: the usual measuring runs first and its width is
 * then reused for both sides.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class HorSquareImageView extends AppCompatImageView {

    public HorSquareImageView(Context context) {
        super(context);
    }

    public HorSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Read only after super.onMeasure has stored a size; a view first measured at 320 by 180
        // ends as 320 by 320.
        int measuredWidth = getMeasuredWidth();
        setMeasuredDimension(measuredWidth, measuredWidth);
    }
}
