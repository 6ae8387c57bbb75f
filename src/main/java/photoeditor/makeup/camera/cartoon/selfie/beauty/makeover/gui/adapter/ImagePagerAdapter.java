/*
 * Pages a fixed array of drawable resources in a ViewPager, one rounded image view per page, with
 * adjustViewBounds enabled. instantiateItem adds the view to the container and returns it as the
 * page key. That is why isViewFromObject compares by identity and destroyItem removes that same
 * view.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.makeramen.roundedimageview.RoundedImageView;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

public class ImagePagerAdapter extends PagerAdapter {
    private int[] imageResIds;
    private Context context;

    public ImagePagerAdapter(Context context, int[] imageResIds ) {
        this.imageResIds = imageResIds;
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RoundedImageView img = new RoundedImageView(context);
        img.setAdjustViewBounds(true);

        container.addView(img);
        // The pager asks only for positions below getCount, so the index stays inside imageResIds.
        img.setImageResource(imageResIds[position]);
        img.setCornerRadiusDimen(R.dimen.dimen_round_corner);

        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return imageResIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
