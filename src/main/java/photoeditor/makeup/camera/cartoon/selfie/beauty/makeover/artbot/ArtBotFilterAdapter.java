/*
 * Shows a horizontal row of filter thumbnails. Each entry pairs a service id and caption with a
 * FilterItem, and a null FilterItem stands for the unfiltered original, which is drawn from
 * FaceEditState's current bitmap. A tap highlights the entry, selects the matching group in the
 * group adapter, shows the progress overlay shared through FaceEditState, and starts a 15 s
 * timeout. It then either calls FilterService with the uploaded image id, or stores the request as
 * FaceEditState's pending filter until an id exists. The FilterCallback either saves the result
 * and notifies the LoadListener, or turns the error into a user message.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.artbot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.card.MaterialCardView;

import okhttp3.ResponseBody;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities.FiltersActivity;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.callbacks.LoadListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model.FilterItem;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model.KeyListenerPair;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.HorizontalRecyclerView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.ProgressOverlay;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.loader.FilterService;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.loader.HttpError;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ActivityUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.FileUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.NetworkUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.utils.PreferenceUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ViewUtils;
import timber.log.Timber;

public class ArtBotFilterAdapter extends RecyclerView.Adapter<ArtBotFilterAdapter.ThumbnailHolder> {
    private Context context;
    private RecyclerView filterRecycler;
    private RecyclerView horizontalRecycler;
    /**
     * Each entry is ((serviceId, caption), FilterItem). A null FilterItem marks the original-image
     * entry, which never goes to the server.
     */
    private ArrayList<Pair<Pair<String, String>, FilterItem>> filters;
    /**
     * Adapter position of the highlighted thumbnail. It starts at 0, so the first entry looks
     * selected before any tap, and bind treats -1 as "no highlight".
     */
    private int selectedPosition = 0;
    /**
     * Caption background colours, chosen per filter by its group index modulo the array length.
     */
    private String[] colors;
    private LoadListener listener;
    /**
     * Cell side in pixels. It stays 300 unless onAttachedToRecyclerView reads the element height
     * from a HorizontalRecyclerView.
     */
    private double elementSize = 300;
    /**
     * While true, the premium lock icon is never shown. The constructor sets it to true.
     */
    private boolean premiumUnlocked;
    /**
     * Single handler shared by all taps, so clearing its queue cancels the timeout of any earlier
     * load. A no-argument Handler binds to the looper of the thread that builds the adapter.
     */
    private final Handler timeoutHandler = new Handler();

    public ArtBotFilterAdapter(Context context, ArrayList<Pair<Pair<String, String>, FilterItem>> filters, LoadListener listener, HorizontalRecyclerView horizontalRecycler) {
        this.context = context;
        this.filters = filters;
        this.colors = context.getResources().getStringArray(R.array.filters_colors);
        this.listener = listener;
        this.horizontalRecycler = horizontalRecycler;

        PreferenceUtils.getPreferences(context);
        premiumUnlocked = true;
    }

    /**
     * Called after a successful load with the filter's premium flag: it shows the banner and marks
     * a purchase as needed for premium filters, and hides both otherwise. It does nothing when the
     * context is not a FiltersActivity.
     */
    private void setActivityBusy (boolean needsPurchase) {
        if (context instanceof FiltersActivity) {
            FiltersActivity activity = (FiltersActivity) context;
            if (needsPurchase) {
                activity.showPremiumBanner();
                activity.setNeedsPurchase(true);
            } else {
                activity.hidePremiumBanner();
                activity.setNeedsPurchase(false);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Kept for scrollToItem, which scrolls this list when a thumbnail is tapped.
        this.filterRecycler = recyclerView;

        if (recyclerView instanceof HorizontalRecyclerView) {
            HorizontalRecyclerView horizontalRecyclerView = (HorizontalRecyclerView) recyclerView;
            int recyclerViewElementWidth = horizontalRecyclerView.getElementWidth();
            int recyclerViewElementHeight = horizontalRecyclerView.getElementHeight();

            Timber.d("recyclerViewElementWidth %s", recyclerViewElementWidth);
            Timber.d("recyclerViewElementHeight %s", recyclerViewElementHeight);

            // Only the height is used, and bind applies it to both width and height, so cells come
            // out square.
            elementSize = recyclerViewElementHeight;
        }
    }

    /**
     * Fills the original entry's thumbnail with the bitmap currently held by FaceEditState. Disk
     * and memory caches are skipped so each bind shows that bitmap as it is now, not an earlier
     * cached copy.
     */
    private static void loadPreviewImage(ImageView thumbnailImageView, Context context) {
        Bitmap previewImage = FaceEditState.getInstance().getCurrentBitmap();
        RequestBuilder<Drawable> drawable = Glide.with(context)
                .load(previewImage)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(R.drawable.icon_camera);
        drawable.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                String message = e != null ? e.getMessage() : "GlideException";
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                Timber.e(e, "Error loading image");
                // Returning false lets Glide carry on with its own failure handling on the target
                // after the toast.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        });
        drawable.into(thumbnailImageView);
    }

    @NonNull
    @Override
    public ThumbnailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.art_bot_thumbnail, parent, false);
        return new ThumbnailHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbnailHolder holder, int position) {
        Pair<Pair<String, String>, FilterItem> filterPair = filters.get(position);

        // Deferred with post so the caption has been laid out and has a real height. The image
        // side is elementSize minus three caption heights, e.g. 300 − 3 × 40 = 180 px, applied to
        // both width and height.
        holder.cardView.post(() -> {
            int captionHeight = holder.captionView.getHeight();
            Timber.d("ThumbnailHolder1 caption.getHeight() %s", captionHeight);
            Timber.d("ThumbnailHolder1 container.getHeight() %s", holder.cardView.getHeight());
            ViewGroup.LayoutParams layoutParams = holder.thumbnailView.getLayoutParams();
            Timber.d("ThumbnailHolder1 layoutParams.width %s, height %s", layoutParams.width, layoutParams.height);
            int imageSize = (int) (elementSize - captionHeight * 3);
            Timber.d("ThumbnailHolder2 imageSize %s, new size %s", elementSize, imageSize);
            layoutParams.width = imageSize;
            layoutParams.height = imageSize;
            holder.thumbnailView.setLayoutParams(layoutParams);
            holder.thumbnailView.requestLayout();
        });

        holder.bind(filterPair);
    }

    /**
     * Hides and forgets the shared overlay only when it is showing, and returns whether it did.
     * reportLoadTimeout uses that result to stay quiet when success or error has already closed
     * the overlay.
     */
    private boolean dismissProgress() {
        if (FaceEditState.getInstance().progressOverlay != null && FaceEditState.getInstance().progressOverlay.isProgressShowing()) {
            FaceEditState.getInstance().progressOverlay.hideProgress();
            FaceEditState.getInstance().progressOverlay = null;
            Timber.d("dismissProgress!");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    /**
     * Replaces any visible overlay with a new one stored in FaceEditState, so the success, error
     * and timeout paths can all find and close it.
     */
    private void showProgress() {
        dismissProgress();
        ProgressOverlay progressOverlay = new ProgressOverlay(context);
        FaceEditState.getInstance().progressOverlay = progressOverlay;
        progressOverlay.showProgress(false);
    }

    /**
     * Runs 15 s after a tap. It reports a failure only if the filter is still not marked
     * successful and the overlay was still up. Example: an error at 5 s already dismissed the
     * overlay, so at 15 s dismissProgress returns false and nothing is toasted.
     */
    private void reportLoadTimeout(FilterItem filterItem) {
        if (filterItem != null && !filterItem.isSuccessful()) {
            Timber.d("failed_to_load_artbot_filter - timeout!");
            if (dismissProgress()) {
                String message = context.getString(R.string.failed_to_load_artbot_filter) + " (timeout)";
                Crashlytics.log(Log.ERROR, "Artbot", message);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    class ThumbnailHolder extends RecyclerView.ViewHolder {
        MaterialCardView cardView;
        ImageView premiumIcon;
        ImageView thumbnailView;
        TextView captionView;

        ThumbnailHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.thumbnail_art_bot_container);
            thumbnailView = itemView.findViewById(R.id.thumbnail_image_art_bot);
            premiumIcon = itemView.findViewById(R.id.premium_icon_art_bot);
            captionView = itemView.findViewById(R.id.tv_caption);
        }

        /**
         * Selected look: accent-coloured caption and a border of the selected width in the accent
         * colour.
         */
        private void applyAccentStyle() {
            int colorAccent = ContextCompat.getColor(context, R.color.colorAccent);
            captionView.setTextColor(colorAccent);
            cardView.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.filter_item_border_selected));
            cardView.setStrokeColor(colorAccent);
            cardView.setContentPadding(0, 0, 0, 0);
        }

        // Shifts the list when the selected item is close to either edge of the visible range
        private void scrollToItem(int currentPosition) {
            if (filterRecycler != null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) filterRecycler.getLayoutManager();
                if (layoutManager != null) {

                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    int containerWidth = cardView.getWidth();
                    int offsetX;

                    Timber.d("firstVisibleItem: %s", firstVisibleItem);
                    Timber.d("currentPosition: %s", currentPosition);
                    Timber.d("container.getWidth: %s", containerWidth);

                    // Distance of the tapped item from the first visible one. For example, with
                    // first visible 5 and tap 9, the difference is 4 and the list scrolls right
                    // two cell widths. A difference of 3 scrolls one width right, 1 scrolls one
                    // left, and 0 scrolls two left. A difference of 2 or a negative one leaves the
                    // list in place.
                    int itemDiff = currentPosition - firstVisibleItem;

                    if (itemDiff > 3) {
                        offsetX = 2 * containerWidth;
                        filterRecycler.smoothScrollBy(offsetX, 0);
                    } else if (itemDiff == 3) {
                        offsetX = containerWidth;
                        filterRecycler.smoothScrollBy(offsetX, 0);
                    } else if (itemDiff == 1) {
                        offsetX = containerWidth;
                        filterRecycler.smoothScrollBy(-offsetX, 0);
                    } else if (itemDiff == 0) {
                        offsetX = 2 * containerWidth;
                        filterRecycler.smoothScrollBy(-offsetX, 0);
                    }
                }
            }
        }

        /**
         * Fills caption, caption colour, premium icon, highlight and thumbnail from the entry,
         * then installs the click handler that starts a load.
         */
        void bind (Pair<Pair<String, String>, FilterItem> item) {

            Timber.d("imageViewPremium.getVisibility() %s", premiumIcon.getVisibility());

            FilterItem filterItem = item.second;
            // The -1 ids remain only for the original entry, whose click path reports transform 0
            // instead.
            int filterId = -1;
            int groupId = -1;

            if (filterItem != null) {
                filterId = filterItem.getIndex();
                groupId = filterItem.getGroupIndex();
            }

            // Final copies, captured by the pending-filter callback below.
            final int transformId = filterId;
            final FilterItem filter = filterItem;

            Pair<String, String> caption = item.first;
            String serviceId = caption.first;

            String description = caption.second;
            captionView.setText(description);

            if (filterItem == null) {
                captionView.setBackgroundColor(context.getColor(R.color.footerBackground));
                premiumIcon.setVisibility(View.INVISIBLE);
            } else {
                // For example, group 7 with five colours uses colors[2]. Color.parseColor throws
                // on a string it cannot parse.
                captionView.setBackgroundColor(Color.parseColor(colors[groupId % colors.length]));
                if (filterItem.isPremium() && !premiumUnlocked) {
                    premiumIcon.setVisibility(View.VISIBLE);
                } else {
                    premiumIcon.setVisibility(View.INVISIBLE);
                }
            }

            // With -1 the holder keeps whatever style it had before. The unselected branch resets
            // colours and padding but not the stroke width.
            if (selectedPosition == -1) {
                Timber.d("none selected in artbot filters");
            } else if (selectedPosition == getAdapterPosition()) {
                applyAccentStyle();
            } else {
                int toolTextColor = ContextCompat.getColor(context, R.color.tool_text_color);
                captionView.setTextColor(toolTextColor);
                cardView.setStrokeColor(Color.WHITE);
                cardView.setContentPadding(0, 0, 0, 0);
            }

            // The original entry shows the live edited bitmap, while real filters load their
            // thumbnail centre-cropped.
            if (filterItem == null) {
                try {
                    loadPreviewImage(thumbnailView, context);
                } catch (Exception e) {
                    Timber.e(e);
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                RequestOptions options = new RequestOptions().centerCrop();
                Glide.with(context).load(filterItem.getThumb())
                        .apply(options)
                        .into(thumbnailView);
            }

            cardView.setOnClickListener(view -> {
                try {
                    // A tap on the already-selected entry is only logged, so the same filter is
                    // not requested twice in a row.
                    if (selectedPosition != getAdapterPosition()) {
                        // The new card is styled at once. The old position is marked changed
                        // before selectedPosition moves, so its rebind sees it as unselected.
                        applyAccentStyle();

                        notifyItemChanged(selectedPosition);
                        selectedPosition = getAdapterPosition();
                        scrollToItem(selectedPosition);

                        // The original needs no server call. The listener gets transform 0 named
                        // "Original" and the premium banner is hidden.
                        if (filterItem == null) {
                            if (listener != null) {
                                listener.onLoaded(0, "Original");
                            }
                            if (context instanceof FiltersActivity) {
                                FiltersActivity activity = (FiltersActivity) context;
                                activity.hidePremiumBanner();
                            }
                        } else {
                            // Keeps the group row in step by passing this filter's group index as
                            // that adapter's selected position.
                            RecyclerView.Adapter adapter = horizontalRecycler.getAdapter();
                            if (adapter instanceof ArtBotGroupAdapter) {
                                ArtBotGroupAdapter groupAdapter = (ArtBotGroupAdapter) adapter;
                                groupAdapter.setSelectedPosition(filterItem.getGroupIndex());
                            }
                            showProgress();

                            // Only the newest load times out, and a filter loaded before loads anew.
                            timeoutHandler.removeCallbacksAndMessages(null);
                            filterItem.setSuccessful(false);
                            // 15 000 ms. Success sets isSuccessful, which makes this check do
                            // nothing.
                            timeoutHandler.postDelayed(() -> reportLoadTimeout(filterItem), 15_000);

                            // With no uploaded image id yet, the load is stored in FaceEditState
                            // keyed by the transform. Its callback receives the id later and sends
                            // the request with the captured transformId and filter.
                            String token = FaceEditState.getInstance().getUploadedImageId();
                            if (token == null || token.isEmpty()) {
                                Timber.d("The image has not yet been uploaded.");
                                String filterTransform = filterItem.getTransform();
                                FaceEditState.getInstance().setPendingFilter(new KeyListenerPair(filterTransform, (id) -> {
                                    Timber.i("setPendingArtbotFilter %s", filterTransform);
                                    applyRemoteFilter(transformId, id, filter);
                                }));
                            } else {
                                ViewUtils.disableBriefly(cardView);
                                applyRemoteFilter(transformId, token, filterItem);
                            }
                        }
                    } else {
                        Timber.d("-> artbot filter already applied");
                    }
                } catch (Exception e) {
                    Timber.e(e);
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Sends the image id and the filter's transform to FilterService.setFilter. The callback
         * finishes the work started by the tap: it updates the banner, notifies the listener and
         * closes the progress overlay.
         */
        private void applyRemoteFilter(int transformId, String token, FilterItem filter) {
            String transform = filter.getTransform();
            boolean premium = filter.isPremium();
            FilterService.FilterCallback filterCallback = new FilterService.FilterCallback() {
                @Override
                public void onSuccess(ResponseBody responseBody) {
                    try {
                        String fileName = "selfix_image.png";
                        boolean saved = FileUtils.saveImage(responseBody);
                        Timber.i("check saveFileOnDisk %s saved? %s", fileName, saved);
                        // These steps run only when a listener exists. Without one the filter is
                        // never marked successful, but the overlay is still dismissed, so the
                        // later timeout finds nothing showing and stays silent.
                        if (listener != null) {
                            setActivityBusy(premium);
                            listener.onLoaded(transformId, transform);
                            filter.setSuccessful(true);
                        }
                        dismissProgress();
                    } catch (Exception e) {
                        Timber.e(e);
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable t, String originalMessage) {
                    Timber.e(t);
                    Timber.d("doOnFailure message %s", originalMessage);
                    dismissProgress();
                    filter.setSuccessful(false);

                    String message;

                    if (originalMessage.equalsIgnoreCase("timeout")) {
                        message = context.getString(R.string.server_error);
                    } else if (originalMessage.startsWith("response.code")) {
                        // For example, "response.code 404" gives "404" after trimming, which goes
                        // to HttpError.fromCode. A non-numeric remainder falls back to the raw
                        // text.
                        String code = originalMessage.substring("response.code".length()).trim();
                        try {
                            HttpError error = HttpError.fromCode(Integer.parseInt(code));
                            message = error.getMessage();
                        } catch (NumberFormatException e) {
                            message = originalMessage;
                            Timber.e(e);
                        }
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(originalMessage);
                            Timber.i("artbot error jsonObject %s", jsonObject.toString());
                            String status = jsonObject.optString("status");
                            String msg = jsonObject.optString("msg");
                            // Only a JSON body with status "error" is mapped and reported through
                            // ActivityUtils.reportError. "transform failed" and "illegal id" get
                            // their own strings, and any other msg keeps the raw text.
                            if (status.equalsIgnoreCase("error")) {
                                if (msg.equalsIgnoreCase("transform failed")) {
                                    message = context.getString(R.string.failed_to_load_artbot_filter);
                                } else if (msg.equalsIgnoreCase("illegal id")) {
                                    message = context.getString(R.string.failed_to_load_artbot_filter_re_enter);
                                } else {
                                    message = originalMessage;
                                }
                                ActivityUtils.reportError(context, transform, msg);
                            } else {
                                message = originalMessage;
                            }
                        } catch (JSONException e) {
                            message = originalMessage;
                            Timber.e(e);
                        }
                    }

                    // When the device is offline, the message is replaced by the no-internet text
                    // and shown through FiltersActivity.showToast. Crashlytics logs whichever
                    // message was shown.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } else {
                        message = context.getString(R.string.no_internet_msg);
                        FiltersActivity.showToast(message, context);
                    }
                    Crashlytics.log(Log.ERROR, "Artbot", message);
                }
            };
            FilterService.setFilter(token, transform, filterCallback);
        }
    }
}
