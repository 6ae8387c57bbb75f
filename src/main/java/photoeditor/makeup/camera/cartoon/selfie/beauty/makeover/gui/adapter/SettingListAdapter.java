/*
 * Adapts three parallel lists of titles, icons and callbacks to a ListView of setting rows.
 * getCount follows titles alone, so icons must be at least as long as titles. callbacks may be
 * shorter, and rows past its end get no tag from this adapter. Each row carries its Callback as
 * the view tag, where click handling on the list can read it.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

public class SettingListAdapter extends BaseAdapter {
    private ArrayList<String> titles;
    private ArrayList<Drawable> icons;
    private ArrayList<Callback> callbacks;
    private Context context;

    public SettingListAdapter(Context context, ArrayList<String> titles, ArrayList<Drawable> icons, ArrayList<Callback> callbacks) {
        this.titles = titles;
        this.icons = icons;
        this.callbacks = callbacks;
        this.context = context;
    }

    @Override
    public int getCount() {
        return (titles == null ? 0 : titles.size());
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public String getItem(int i) {
        return titles.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View mView = view;

        // A passed-in convert view is reused as is; only a null view is inflated.
        if (mView == null) {
            LayoutInflater vi = LayoutInflater.from(context);
            mView = vi.inflate(R.layout.row_setting_item, viewGroup, false);
        }

        if(i < callbacks.size()) {
            mView.setTag(callbacks.get(i));
        }

        // The title and the icon are both read by position, so an icons list shorter than titles
        // throws here.
        String item = getItem(i);
        ((TextView) mView.findViewById(R.id.tv_title_setting)).setText(item);
        ((ImageView) mView.findViewById(R.id.iv_icon_setting)).setImageDrawable(icons.get(i));

        return mView;
    }

    /**
     * A per-row action, stored as that row's view tag.
     */
    public interface Callback {
        void onItemClick();
    }
}
