package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view forced to be square, with the side taken from the height the parent allowed.
 */
public class VerSquareImageView extends AppCompatImageView {

    public VerSquareImageView(Context context) {
        super(context);
    }

    public VerSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The measured width is discarded, so a view measured 200px tall becomes 200x200, whatever
        // the width spec allowed.
        int measuredHeight = getMeasuredHeight();
        setMeasuredDimension(measuredHeight, measuredHeight);
    }
}
