/*
 * Binds the adjust tools as a horizontal strip of icon-and-label buttons, each a fifth of the
 * strip's element width. The face-detection state is read from FaceEditState once, in the
 * constructor. When detection has finished without finding a face, each bind greys out and
 * disables the items that report isDisabled, and re-enables the others. Each row's holder receives
 * the click callback and the strip as its parent view, and after each bind a runnable posted
 * through the icon sets the badge's visibility.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lib.log.Logger;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.HorizontalRecyclerView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.holders.BadgeViewHolder;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.AdjustItem;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.BadgeCallback;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.AppPrefs;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.DrawableUtils;

public class BadgeButtonAdapter extends RecyclerView.Adapter<BadgeViewHolder> {
    private Context context;
    private BadgeCallback callback;
    private ArrayList<AdjustItem> items;
    /**
     * Stays 0 until the first onCreateViewHolder call, so getRowWidth returns 0 before any row
     * exists.
     */
    private int rowWidth;
    /**
     * Taken from the strip once, in the constructor; rowWidth is derived from it.
     */
    private int elementWidth;
    private boolean showBadge;
    /**
     * Handed to every BadgeViewHolder created here.
     */
    private View parentView;
    private boolean noFaceDetected;

    public BadgeButtonAdapter(Context context, WindowManager windowManager, BadgeCallback badgeCallback,
                              ArrayList<AdjustItem> adjustItems, HorizontalRecyclerView horizontalRecyclerView, boolean showBadge) {
        this.context = context;
        this.parentView = horizontalRecyclerView;
        this.callback = badgeCallback;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        horizontalRecyclerView.invalidate();
        // Read only once, so later size changes of the strip are not seen by this adapter.
        this.elementWidth = horizontalRecyclerView.getElementWidth();
        this.items = adjustItems;
        this.showBadge = showBadge;
        int faceCount = FaceEditState.getInstance().getFaceCount();
        boolean detectionDone = FaceEditState.getInstance().isFaceDetectionDone();
        // True only once detection is done and has found no faces. It is computed once here,
        // so a face found later does not re-enable items in this adapter.
        this.noFaceDetected = detectionDone && faceCount <= 0;
        Logger.log("faces %s, faceInfoDetected %s, faceNotDetected %s", faceCount, detectionDone, this.noFaceDetected);
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty strip instead of throwing.
        return this.items != null ? this.items.size() : 0;
    }

    public int getRowWidth() {
        return rowWidth;
    }

    public int getElementWidth() {
        return elementWidth;
    }

    @Override
    public void onBindViewHolder(BadgeViewHolder holder, int appPosition) {
        AdjustItem adjustItem = this.items.get(appPosition);
        adjustItem.bind(holder);
        holder.title.setText(adjustItem.getLabel());
        holder.icon.setImageResource(adjustItem.getIconResId());
        // Text size and default colour are reset on every bind, so a recycled row that showed a
        // disabled item does not keep the grey text.
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        holder.title.setTextColor(ContextCompat.getColor(context, R.color.footerUnclickedButton));
        // When a face was found, or detection has not finished, the enabled state is left as the
        // row last had it.
        if (this.noFaceDetected) {
            if (adjustItem.isDisabled()) {
                holder.itemView.setEnabled(false);
                int colorButton = ContextCompat.getColor(context, R.color.disabled_button_color);
                DrawableUtils.setTintColor(holder.icon, colorButton);
                holder.title.setTextColor(colorButton);
            } else {
                holder.itemView.setEnabled(true);
            }
        }

        AppPrefs.isUserPremium(context);
        if (1 == 0 && !showBadge &&
                (adjustItem.getIconResId() == R.drawable.icon_magic || adjustItem.getIconResId() == R.drawable.icon_lip_color ||
                        adjustItem.getIconResId() == R.drawable.icon_eye_color)) {

            holder.icon.post(() -> {

                holder.badge.setVisibility(View.VISIBLE);

                int leftMargin = (holder.icon.getWidth() - holder.icon.getHeight()) / 2;
                int badgeWidth = holder.icon.getHeight() / 3;

                ViewGroup.LayoutParams lpBadge = holder.badge.getLayoutParams();
                lpBadge.width = badgeWidth;
                lpBadge.height = badgeWidth;
                holder.badge.setLayoutParams(lpBadge);

                Logger.log("R.id.iv_badge getLabel: %s lpBadge %s, leftMargin %s, badgeWidth %s",
                        adjustItem.getLabel(), lpBadge, leftMargin, badgeWidth);

                ((ViewGroup.MarginLayoutParams) holder.badge.getLayoutParams()).setMargins(leftMargin, 0, 0, 0);

                holder.badge.requestLayout();
            });
        } else {
            // Posted through the icon, so the visibility change runs from the view's message queue
            // after this bind returns.
            holder.icon.post(() -> holder.badge.setVisibility(View.INVISIBLE));
        }
    }

    @Override
    public BadgeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ViewGroup viewGroup2 = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.filter_button_row_badge, viewGroup, false);
        // Recomputed for each new holder from elementWidth, which no longer changes, so every row
        // gets the same width; for example, elementWidth 1080 gives 1080 * 0.2f = 216.0, cast to
        // 216 px.
        rowWidth = (int) (elementWidth * 0.2f - 0);
        viewGroup2.getLayoutParams().width = rowWidth;
        BadgeViewHolder badgeViewHolder = new BadgeViewHolder(callback, viewGroup2, parentView);
        // Tagging the row with its holder lets code that has only the row view get the holder back
        // through getTag.
        viewGroup2.setTag(badgeViewHolder);
        return badgeViewHolder;
    }

    /**
     * The name the callers use for notifyDataSetChanged.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
}
