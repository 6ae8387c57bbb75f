/*
 * Builds the editor's footer and tool buttons from three parallel tables (tool, icon drawable,
 * title string) that share one index, so entry i of each belongs to the same tool. create looks a
 * tool up in TOOLS and takes its icon and title from the same position. isDisabled works the other
 * way for footer items that have no tool: it finds the tool by its icon and checks it against
 * FACE_TOOLS. bind and getBadgeHolder keep the last holder that showed the item as plain state,
 * which nothing here clears.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items;

import android.content.Context;

import java.util.EnumSet;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.holders.BadgeViewHolder;

/**
 * One footer or tool button: a label, an icon, a help video (a raw resource id, or -1 for none) and
 * the tool it opens (null for the footer's category buttons).
 */
public class AdjustItem {

    // Tools with their icon and title, in the order of EditorTool.
    private static final EditorTool[] TOOLS = {
            EditorTool.TEETH_WHITENING_MANUAL, EditorTool.SMOOTH, EditorTool.RESHAPE, EditorTool.DETAILS_FILTER,
            EditorTool.BLEMISH, EditorTool.BLUR, EditorTool.CROP, EditorTool.FILTERS, EditorTool.LIP_COLOR,
            EditorTool.EYE_COLOR, EditorTool.EYE_SCALE, EditorTool.EYE_BAG, EditorTool.EYE_BRIGHTEN,
            EditorTool.EYE_LASH, EditorTool.EYE_LINER, EditorTool.EYE_DOUBLE_LID, EditorTool.EYE_BROW,
            EditorTool.EYE_SHADOW, EditorTool.MAGIC, EditorTool.FACE_SKIN, EditorTool.FACE_RESHAPE,
            EditorTool.NOSE, EditorTool.EYE, EditorTool.EYEBROW_RESHAPE, EditorTool.LIPS, EditorTool.SLIM,
            EditorTool.STICKER, EditorTool.BRIGHTNESS, EditorTool.CONTRAST, EditorTool.SATURATION,
            EditorTool.VIGNETTE, EditorTool.TEMPERATURE, EditorTool.GRAIN, EditorTool.SHADOW, EditorTool.HIGHLIGHTS};
    /**
     * ICONS[i] is the icon of TOOLS[i]. Adding, removing or reordering a tool needs the same
     * change in all three tables, or create and isDisabled will pair a tool with the wrong icon
     * and title.
     */
    private static final int[] ICONS = {
            R.drawable.icon_teeth, R.drawable.icon_smooth, R.drawable.icon_reshape, R.drawable.icon_sharpen,
            R.drawable.icon_blemish, R.drawable.icon_blur, R.drawable.icon_crop, R.drawable.icon_image_filter,
            R.drawable.icon_lip_color, R.drawable.icon_eye_color, R.drawable.icon_eye_scale, R.drawable.icon_eyebag,
            R.drawable.icon_eyebrighten, R.drawable.icon_eyelash, R.drawable.icon_eyeliner, R.drawable.icon_eyelid,
            R.drawable.icon_eyebrow, R.drawable.icon_eyeshadow, R.drawable.icon_magic, R.drawable.icon_skin_tone,
            R.drawable.icon_face_reshape, R.drawable.icon_nose, R.drawable.icon_eye, R.drawable.icon_eyebrow_reshape,
            R.drawable.icon_lips_reshape, R.drawable.icon_slim, R.drawable.icon_stickers, R.drawable.icon_brightness,
            R.drawable.icon_contrast, R.drawable.icon_saturation, R.drawable.icon_vignette,
            R.drawable.icon_temperature, R.drawable.icon_grain, R.drawable.icon_shadow, R.drawable.icon_highlights};
    /**
     * Indexed like TOOLS and ICONS. TITLES[i] is both the label text that create resolves and the
     * titleRes it stores for TOOLS[i].
     */
    private static final int[] TITLES = {
            R.string.teeth, R.string.smooth, R.string.reshape, R.string.sharpen, R.string.blemish, R.string.blur,
            R.string.crop, R.string.filters, R.string.lip_color, R.string.eye_color, R.string.eye_scale,
            R.string.eye_bag, R.string.eye_brighten, R.string.eyelash, R.string.eyeliner, R.string.eyelid,
            R.string.eyebrow, R.string.eyeshadow, R.string.magic, R.string.skin_tone, R.string.face_reshape,
            R.string.nose, R.string.eyes, R.string.eyebrows, R.string.lips, R.string.slim, R.string.stickers,
            R.string.brightness, R.string.contrast, R.string.saturation, R.string.vignette, R.string.temperature,
            R.string.grain, R.string.shadow, R.string.highlights};

    // The tools that the editor opens with the face landmarks, so they need a detected face.
    private static final EnumSet<EditorTool> FACE_TOOLS = EnumSet.of(EditorTool.EYE, EditorTool.EYE_COLOR,
            EditorTool.EYE_SHADOW, EditorTool.EYE_LINER, EditorTool.EYE_LASH, EditorTool.EYE_DOUBLE_LID,
            EditorTool.EYE_BROW, EditorTool.LIP_COLOR, EditorTool.LIPS, EditorTool.MAGIC, EditorTool.EYE_SCALE,
            EditorTool.FACE_SKIN, EditorTool.SLIM, EditorTool.EYE_BAG, EditorTool.EYE_BRIGHTEN, EditorTool.NOSE,
            EditorTool.FACE_RESHAPE, EditorTool.EYEBROW_RESHAPE);

    /**
     * The text shown on the button: a resolved title when the item comes from create, or whatever
     * string the constructor was given.
     */
    private String label;
    private int iconRes;
    /**
     * Only create sets this, so it stays 0 for items built with the constructor.
     */
    private int titleRes;
    /**
     * A raw resource id, or -1 when the item has no help video.
     */
    private int helpVideoId;
    /**
     * Public and mutable. Null for the footer's category buttons, in which case isDisabled
     * recovers a tool from iconRes instead.
     */
    public EditorTool tool;
    private BadgeViewHolder badgeHolder;

    /**
     * Leaves titleRes at 0 and badgeHolder null.
     */
    public AdjustItem(String label, int iconRes, int helpVideoId, EditorTool tool) {
        this.label = label;
        this.iconRes = iconRes;
        this.helpVideoId = helpVideoId;
        this.tool = tool;
    }

    /**
     * The item of a tool: its title and icon, and its help video where the app has one.
     */
    public static AdjustItem create(Context context, EditorTool tool) {
        // Is -1 when the tool is not in TOOLS. Such an item gets the enum constant's name as its
        // label, and its icon and title are both 0.
        int i = indexOf(tool);
        int video = -1;
        // Only these three tools have a help video; every other tool keeps -1.
        if (tool == EditorTool.BLEMISH) video = R.raw.blemish_video;
        if (tool == EditorTool.BLUR) video = R.raw.blur_video;
        if (tool == EditorTool.CROP) video = R.raw.crop_video;
        // For CROP the index is 6, so the label is the text of R.string.crop, the icon is
        // R.drawable.icon_crop and the video is R.raw.crop_video.
        AdjustItem item = new AdjustItem(i < 0 ? tool.name() : context.getString(TITLES[i]), i < 0 ? 0 : ICONS[i], video, tool);
        item.titleRes = i < 0 ? 0 : TITLES[i];
        return item;
    }

    /**
     * A linear search that returns the first matching position, or -1 if the tool is absent,
     * including for null.
     */
    private static int indexOf(EditorTool tool) {
        for (int i = 0; i < TOOLS.length; i++) {
            if (TOOLS[i] == tool) return i;
        }
        return -1;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return label;
    }

    public int getIconResId() {
        return iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getIconId() {
        return iconRes;
    }

    /**
     * The title's string resource; 0 for items made from a plain label.
     */
    public int getTitleRes() {
        return titleRes;
    }

    public int getHelpVideoId() {
        return helpVideoId;
    }

    /**
     * True for the tools that need a face; a footer item without a tool is matched by its icon.
     */
    public boolean isDisabled() {
        EditorTool t = tool;
        // The loop runs only while tool is null. It stops at the first icon match, so the earliest
        // table entry with that icon decides.
        for (int i = 0; t == null && i < ICONS.length; i++) {
            if (ICONS[i] == iconRes) t = TOOLS[i];
        }
        // A footer item with icon_lips_reshape maps to LIPS, which is in FACE_TOOLS, so this
        // returns true. An icon found in no table, such as 0, leaves t null and gives false.
        return t != null && FACE_TOOLS.contains(t);
    }

    /**
     * Keeps the holder that last showed this item.
     */
    public void bind(BadgeViewHolder holder) {
        // Each call overwrites the previous holder, so after a recycled view is rebound this
        // points to the newest holder.
        this.badgeHolder = holder;
    }

    public BadgeViewHolder getBadgeHolder() {
        return badgeHolder;
    }
}
