/*
 * A TextureView that, once given an aspect ratio, measures itself to the largest size of that
 * ratio that fits inside the space its parent offers. setAspectRatio stores the ratio and requests
 * layout, and onMeasure then applies it. While either side is zero, which is the default, the view
 * takes the whole offered size.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class AutoFitTextureView extends TextureView {

  private int aspectWidth = 0;
  private int aspectHeight = 0;

  public AutoFitTextureView(final Context context) {
    this(context, null);
  }

  public AutoFitTextureView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AutoFitTextureView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    final int width = View.MeasureSpec.getSize(widthMeasureSpec);
    final int height = View.MeasureSpec.getSize(heightMeasureSpec);

    if (0 == aspectWidth || 0 == aspectHeight) {
      setMeasuredDimension(width, height);
    } else {
      // Example: a 4:3 ratio in 1080x1920 gives 1080 < 2560, so the height becomes 1080*3/4 = 810.
      // Integer division truncates.
      if (width < height * aspectWidth / aspectHeight) {
        setMeasuredDimension(width, width * aspectHeight / aspectWidth);
      } else {
        setMeasuredDimension(height * aspectWidth / aspectHeight, height);
      }
    }
  }

  public void setAspectRatio(final int width, final int height) {
    // Zero is allowed and switches the view back to filling the offered size.
    if (width < 0 || height < 0) {
      throw new IllegalArgumentException("Size cannot be negative.");
    }
    aspectWidth = width;
    aspectHeight = height;
    requestLayout();
  }

}
