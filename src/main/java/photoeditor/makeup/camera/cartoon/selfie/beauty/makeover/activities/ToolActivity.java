/*
 * Runs one editing tool on a private copy of the editor's picture. onCreate follows a fixed order:
 * copy the picture, find the views, read the tool's asset data, build the ImageTool, wire the
 * controls, and start the tool on a worker thread. ready stays false until onToolReady, and every
 * callback that drives the tool checks it. Tool changes arrive in onRectChanged, which renders
 * into displayBitmap and records steps in toolHistory for this screen's undo and redo.
 * sourceBitmap stays untouched and is shown while compare is held.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import lib.log.Logger;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.BlurBrushTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.DetailsFilterTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.EyeBagFilterTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.EyeBrightenFilter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.EyeBrowFilter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.EyeColorFilter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.EyeDoubleLidFilter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.EyeLashEffect;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.EyeLinerEffect;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.EyeScaleEffect;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.EyeShadowTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.EyeTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.EyebrowTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.FocusPointTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.LipTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.LipsTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.MagicTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.NoseTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.NullTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.ReshapeTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.SkinBrushTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.SlimTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.SmoothTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.StickerTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.TeethWhitenTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.FeatureMode;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.HistoryManager;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.ImageTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.RectListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.adapter.TabAdapter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.dialog2.NoMoreCreditsDialog;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.dialog2.PremiumDialog;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.ColorPickerDialog;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.DetailToolsBar;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.EditToolbar;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.HistoryControls;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.HorizontalRecyclerView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.ProgressOverlay;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.StickerPanel;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.TransparentCanvas;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.HorSquareImageView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TouchImageView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TrailView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.j0.MagicMenuController;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.j0.ReshapeMenu;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.j0.SlimAdjuster;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.help.dialog.HelpDialogLauncher;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.AdjustItem;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.LipColorItem;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.ButtonListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.FilterSelectionListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.HistoryListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.ToolListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.helper.ElementNames;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.helper.SeekBarAdapter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.pattern.LabelInfo;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.pattern.MaskInfo;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.pattern.PatternInfo;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener.FloatValueListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener.IntValueListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener.ShapeListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener.StrengthControl;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.AppPrefs;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.FaceZoomHelper;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.LottieUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.PointUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ViewAnimator;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ViewUtils;

/**
 * The screen the editor opens for every face, makeup and retouch tool (request 300). It edits a copy of
 * FaceEditState's result bitmap with the tool of the EditorTool in TOOL_KEY; the tool renders into the shown
 * copy whenever it reports a change. Apply stores the copy as the result and finishes with RESULT_OK; cancel and
 * back finish with RESULT_CANCELED and leave FaceEditState's picture as it was.
 */
public class ToolActivity extends BaseActivity implements View.OnClickListener, RectListener, HistoryListener,
        ButtonListener, EditToolbar.ToolListener, StickerPanel.StickerListener, FilterSelectionListener,
        ReshapeMenu.ActionDispatcher, SlimAdjuster.SlimListener, TabAdapter.OnTabClickListener,
        NoMoreCreditsDialog.UpgradeListener {
    /**
     * Magic edits a user without premium gets; past them the tool offers the upgrade.
     */
    public static final int FREE_MAGIC_USES = 3;

    /**
     * The tool chosen by the editor; it decides which ImageTool is built and which controls
     * appear.
     */
    protected EditorTool tool;
    protected AdjustItem helpItem;
    protected ImageTool imageTool;
    /**
     * Finger size from the intent, 35 when missing; it is only used to set the tools bar zoom.
     */
    private float fingerSize;
    /**
     * Read from the DEMO_PIC_RES extra as a boolean; when true, magic edits don't use up credits.
     */
    private boolean isDemoPic;
    /**
     * Lets onWindowFocusChanged set up the bottom bar only on the first focus.
     */
    private boolean firstFocus = true;
    /**
     * Written in onToolReady and read by every callback that drives the tool, so nothing reaches
     * the tool before setSource has finished.
     */
    private volatile boolean ready;

    /**
     * The untouched copy of the input: it is given to the tool as its source and shown while
     * compare is held.
     */
    private Bitmap sourceBitmap;
    /**
     * The picture being edited and shown. It is replaced by each render, undo and redo, and handed
     * to FaceEditState on apply.
     */
    private Bitmap displayBitmap;
    /**
     * Undo and redo for steps taken in this screen only; it is cleared in onDestroy.
     */
    private final HistoryManager toolHistory = new HistoryManager();

    private TouchImageView imageView;
    private TrailView trailView;
    private TextView label;
    private LottieAnimationView sparkView;
    private ImageView stickerView;
    private PercentRelativeLayout bottomContainer;
    private ImageButton doneButton;
    private ImageButton cancelButton;
    private FilterToolsBar filterToolsBar;
    private HistoryControls historyControls;
    private DetailToolsBar detailToolsBar;
    private HorizontalRecyclerView tabsRecycler;
    private SeekBarAdapter seekBarAdapter;
    private ProgressOverlay progress;

    /**
     * Filled once by loadData before createTool applies the first colour and the first pattern.
     */
    private final ArrayList<Integer> colors = new ArrayList<>();
    private final ArrayList<PatternInfo> patterns = new ArrayList<>();
    /**
     * Tells onFilterClick whether the details strip shows colours, with the custom item at 0, or
     * patterns.
     */
    private boolean showingColors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool);
        tool = (EditorTool) getIntent().getSerializableExtra("TOOL_KEY");
        fingerSize = getIntent().getFloatExtra("FINGERSIZE_KEY", 35f);
        isDemoPic = getIntent().getBooleanExtra("DEMO_PIC_RES", false);
        Bitmap input = FaceEditState.getInstance().getResultBitmap();
        // Without a tool or a usable picture there is nothing to edit, so the screen closes with
        // no result before any view is set up.
        if (tool == null || input == null || input.isRecycled()) {
            finish();
            return;
        }
        helpItem = AdjustItem.create(this, tool);
        try {
            // Two separate copies, so edits to displayBitmap never reach sourceBitmap. An
            // OutOfMemoryError on a large picture is logged and the screen closes.
            sourceBitmap = input.copy(Bitmap.Config.ARGB_8888, true);
            displayBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (OutOfMemoryError e) {
            Logger.error(e);
            finish();
            return;
        }

        // The order matters from here. The tool constructors need the views. loadData must fill
        // colors and patterns before createTool applies the first of each. initControls and
        // startTool read the imageTool that createTool sets.
        initViews();
        // As in the crop screen: the help shows the first time the tool is opened.
        if (!AppPrefs.isHelpShown(this, tool)) {
            HelpDialogLauncher.show(this, helpItem, true, false);
            AppPrefs.setHelpShown(this, tool);
        }
        loadData();
        createTool();
        initControls();
        startTool();
    }

    private void initViews() {
        imageView = findViewById(R.id.user_photo_canvas);
        imageView.setImageBitmap(displayBitmap);
        trailView = findViewById(R.id.trail_view);
        label = findViewById(R.id.canvas_label);
        sparkView = findViewById(R.id.lottie_spark);
        stickerView = findViewById(R.id.iv_sticker);
        bottomContainer = findViewById(R.id.bottom_tool_container);
        doneButton = findViewById(R.id.footer_ib_done);
        cancelButton = findViewById(R.id.footer_ib_cancel);
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // A long press on either footer button only shows its name in a toast.
        doneButton.setOnLongClickListener(v -> {
            ViewUtils.showCustomToast(v, getString(R.string.apply), this);
            return true;
        });
        cancelButton.setOnLongClickListener(v -> {
            ViewUtils.showCustomToast(v, getString(R.string.cancel), this);
            return true;
        });
        // The magnifier the brush and touch tools draw into.
        FaceEditState.getInstance().squareImageView = (HorSquareImageView) findViewById(R.id.iv_magnifier);

        // The history controls work on this screen's own toolHistory.
        historyControls = new HistoryControls(this, this, toolHistory, findViewById(R.id.control_bar), null);
        filterToolsBar = new FilterToolsBar(this, (ViewGroup) findViewById(R.id.filter_tools),
                (TransparentCanvas) findViewById(R.id.tools_ui), historyControls);
        // The tools read the brush radius when they are built: it follows the finger size (35 px gives 70).
        filterToolsBar.setZoomValue(fingerSize / 35f - 1f);
        // Brush sizes stop above 0 where the tool asks for a lower bound (before the bar has a listener).
        IndicatorSeekBar toolsSeekBar = findViewById(R.id.indicator_seekbar);
        toolsSeekBar.setMin(tool.hasFeature(FeatureMode.SEEKBAR_LOWER_BOUND) ? 10 : 0);
        imageView.setFilterToolsBar(filterToolsBar);
        imageView.setIntensityLayout((RelativeLayout) findViewById(R.id.rl_intensity_layout));
    }

    /**
     * The tool's data from assets/selfix/NAME/data.json, NAME being the tool's element name: its colours and
     * its patterns, each a list of masks with the anchor points of their pictures.
     */
    private void loadData() {
        String name = ElementNames.getElementName(tool);
        // An empty element name means the tool has no data folder. Stickers read their
        // stickers.json in initControls instead.
        if (name.isEmpty() || tool == EditorTool.STICKER) return;
        // Any failure, such as a missing file, bad JSON or a bad colour string, is only logged.
        // Colours and patterns read before the failure are kept.
        try {
            JSONObject data = new JSONObject(readAsset("selfix/" + name + "/data.json"));
            JSONArray colorList = data.optJSONArray("colors");
            for (int i = 0; colorList != null && i < colorList.length(); i++) {
                // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
                // IllegalArgumentException on anything else, which ends the whole read.
                colors.add(Color.parseColor(colorList.getString(i)));
            }
            JSONArray patternList = data.optJSONArray("patterns");
            for (int i = 0; patternList != null && i < patternList.length(); i++) {
                JSONObject p = patternList.getJSONObject(i);
                PatternInfo pattern = new PatternInfo();
                // The guid is the element name plus a 1-based index, so the third pattern gets the
                // name followed by _3.
                pattern.setGuid(name + "_" + (i + 1));
                pattern.setThumbnail(p.getString("thumbnail"));
                JSONArray masks = p.getJSONArray("masks");
                for (int j = 0; j < masks.length(); j++) {
                    JSONObject m = masks.getJSONObject(j);
                    MaskInfo mask = new MaskInfo();
                    mask.setMaskUrl(m.getString("url"));
                    // Icon and colour are optional and stay null when absent; url is required, and
                    // a missing one ends the read.
                    mask.setMaskIcon(m.optString("icon", null));
                    mask.setMaskColor(m.optString("color", null));
                    mask.setRightEye(point(m, "rightEye"));
                    mask.setLeftEye(point(m, "leftEye"));
                    mask.setNose(point(m, "nose"));
                    mask.setMouth(point(m, "mouth"));
                    mask.setLeftCheek(point(m, "leftCheek"));
                    mask.setLeftBrow(point(m, "leftBrow"));
                    mask.setRightCheek(point(m, "rightCheek"));
                    pattern.getMaskInfoList().add(mask);
                }
                patterns.add(pattern);
            }
        } catch (Exception e) {
            Logger.error(e, "tool data of " + name);
        }
    }

    private static Point point(JSONObject mask, String key) {
        JSONArray xy = mask.optJSONArray(key);
        // A missing key gives a null point. An array that is too short gives 0 for the missing
        // coordinate, because optInt defaults to 0.
        return xy == null ? null : new Point(xy.optInt(0), xy.optInt(1));
    }

    private String readAsset(String path) throws java.io.IOException {
        try (InputStream in = getAssets().open(path); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of the input, so next returns the whole
            // file as one token; an empty file gives an empty string.
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    private void createTool() {
        FaceEditState state = FaceEditState.getInstance();
        // Skipped when no face is selected, which leaves FaceEditState's lip gap as it was.
        if (state.getFaceCount() >= 1 && state.getSelectedFace() != null) {
            // The teeth tool takes its manual strength from the opening of the lips.
            state.setLipGap(PointUtils.getMinimumDistance(state.getSelectedFace().shape.points));
        }
        // Each EditorTool maps to one ImageTool. Teeth, details and magic get the source copy in
        // their constructor; the others receive it through setSource in startTool. Any tool not
        // listed gets a NullTool.
        switch (tool) {
            case TEETH_WHITENING_MANUAL:
                imageTool = new TeethWhitenTool(this, sourceBitmap, filterToolsBar, label, imageView, trailView);
                break;
            case SMOOTH:
                imageTool = new SmoothTool(this, filterToolsBar, label, imageView, trailView);
                break;
            case DETAILS_FILTER:
                imageTool = new DetailsFilterTool(this, sourceBitmap, filterToolsBar, label, imageView, trailView);
                break;
            case RESHAPE:
                imageTool = new ReshapeTool(this, filterToolsBar, imageView);
                break;
            case BLEMISH:
                imageTool = new FocusPointTool(this, tool, filterToolsBar, imageView);
                break;
            case BLUR:
                imageTool = new BlurBrushTool(this, filterToolsBar);
                break;
            case LIP_COLOR:
                imageTool = new LipTool(this, filterToolsBar);
                break;
            case EYE_COLOR:
                imageTool = new EyeColorFilter(this, filterToolsBar);
                break;
            case EYE_SCALE:
                imageTool = new EyeScaleEffect(this, filterToolsBar, label, imageView, trailView);
                break;
            case EYE_BAG:
                imageTool = new EyeBagFilterTool(this, filterToolsBar);
                break;
            case EYE_BRIGHTEN:
                imageTool = new EyeBrightenFilter(this, filterToolsBar);
                break;
            case EYE_LASH:
                imageTool = new EyeLashEffect(this, filterToolsBar);
                break;
            case EYE_LINER:
                imageTool = new EyeLinerEffect(this, filterToolsBar);
                break;
            case EYE_DOUBLE_LID:
                imageTool = new EyeDoubleLidFilter(this, filterToolsBar);
                break;
            case EYE_BROW:
                imageTool = new EyeBrowFilter(this, filterToolsBar);
                break;
            case EYE_SHADOW:
                imageTool = new EyeShadowTool(this, filterToolsBar);
                break;
            case MAGIC:
                imageTool = new MagicTool(this, sourceBitmap, filterToolsBar);
                break;
            case FACE_SKIN:
                imageTool = new SkinBrushTool(this, filterToolsBar, imageView, trailView);
                break;
            case NOSE:
                imageTool = new NoseTool(this, filterToolsBar, label);
                break;
            case EYE:
                imageTool = new EyeTool(this, filterToolsBar, label);
                break;
            case EYEBROW_RESHAPE:
                imageTool = new EyebrowTool(this, filterToolsBar);
                break;
            case LIPS:
                imageTool = new LipsTool(this, filterToolsBar);
                break;
            case SLIM:
                imageTool = new SlimTool(this, filterToolsBar);
                break;
            case STICKER:
                imageTool = new StickerTool(this, filterToolsBar);
                break;
            default:
                imageTool = new NullTool(this, tool);
                break;
        }
        // The tool reports changed areas back to onRectChanged through this listener.
        imageTool.rectListener = this;
        filterToolsBar.setImageTool(imageTool);
        if (imageTool.getListener() == null) {
            // A tool without slider callbacks of its own takes the slider as its brush size.
            filterToolsBar.setListener(new ToolListener() {
                @Override
                public void onSeekProgress(int value, boolean fromUser) {
                    // setQuality receives the raw slider value, in the slider's own range.
                    imageTool.setQuality(value);
                }

                @Override
                public void onSeekStarted() {
                }

                @Override
                public void onSeekFinished() {
                }
            });
        }
        // The first pattern and colour, before the tool loads the picture.
        if (!patterns.isEmpty()) applyPattern(patterns.get(0));
        if (!colors.isEmpty()) applyColor(colors.get(0));
    }

    /**
     * Reshape tools drive a StrengthControl through SeekBarAdapter instead of the plain intensity
     * handling.
     */
    private boolean isReshapeTool() {
        return tool.hasFeature(FeatureMode.FACE_RESHAPE_MODE);
    }

    /**
     * The brush and touch tools take the tools bar's slider; the others the intensity slider of the history
     * controls.
     */
    private boolean usesToolsBar() {
        // FACE_SKIN counts as a tools bar tool, but initControls also gives it the intensity
        // slider.
        return imageTool instanceof ToolListener || tool == EditorTool.FACE_SKIN;
    }

    private void initControls() {
        ImageView left = findViewById(R.id.iv_arrow_left);
        ImageView right = findViewById(R.id.iv_arrow_right);
        HorizontalRecyclerView details = findViewById(R.id.hrv_details);

        EditToolbar editToolbar = new EditToolbar(this, findViewById(R.id.edit_toolbar), helpItem, this);
        editToolbar.initialize();

        // Every move of the intensity slider goes to onIntensityChanged; the start and stop events
        // are not used.
        historyControls.setSeekListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                onIntensityChanged(seekParams.progress);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
        historyControls.showBackwardForwardCoords();
        historyControls.hideChangeFace();
        // Landmark editing is offered only to tools that take points, and only when a face was
        // found.
        if (imageTool instanceof ShapeListener && FaceEditState.getInstance().getFaceCount() >= 1) {
            historyControls.setLandmarkMode(true);
        }
        // Blemish and sticker edits are committed by an explicit Apply in onApply, not on each
        // touch.
        if (tool == EditorTool.BLEMISH || tool == EditorTool.STICKER) {
            historyControls.showApply();
        }
        if (usesToolsBar()) {
            filterToolsBar.show();
        } else {
            filterToolsBar.hide();
        }
        // The intensity slider is for tools outside the tools bar, plus FACE_SKIN, which has both.
        // Reshape tools other than SLIM get their range from setRange(100); the others are set to
        // 0 to 100 directly. Stickers never show the slider.
        if (!usesToolsBar() || tool == EditorTool.FACE_SKIN) {
            if (isReshapeTool() && tool != EditorTool.SLIM) {
                historyControls.setRange(100);
            } else {
                historyControls.intensitySeekBar.setMin(0);
                historyControls.intensitySeekBar.setMax(100);
            }
            if (tool != EditorTool.STICKER) historyControls.showIntensity();
        }
        historyControls.refreshButtons();

        // The lip colour, pattern, colour and magic strips are built once the list is laid out: their adapters size
        // their cells from its size.
        if (tool == EditorTool.LIP_COLOR || !patterns.isEmpty() || !colors.isEmpty()) {
            detailToolsBar = new DetailToolsBar(this, getWindowManager(), tool, this, details, left, right, true);
            imageView.setDetailToolsBar(detailToolsBar);
            details.setVisibility(View.VISIBLE);
            // Lip colour builds its own strip. For other tools, patterns come first when there are
            // any, and the tabs can switch to colours later.
            if (tool == EditorTool.LIP_COLOR) {
                details.post(detailToolsBar::initLipColors);
            } else if (!patterns.isEmpty()) {
                details.post(this::showPatterns);
            } else {
                details.post(this::showColors);
            }
        } else if (tool == EditorTool.MAGIC) {
            details.setVisibility(View.VISIBLE);
            details.post(() -> new MagicMenuController(this, getWindowManager(), details, this, left, right, true).setup());
        }

        // seekBarAdapter is built only here, for reshape tools. The SLIM branch in onToolReady and
        // the slim menu callbacks depend on SLIM being one of them.
        if (isReshapeTool()) {
            seekBarAdapter = new SeekBarAdapter(imageTool, historyControls.intensitySeekBar);
            if (tool == EditorTool.SLIM) {
                LinearLayout slimMenu = findViewById(R.id.ll_slim_menu);
                SlimAdjuster slimAdjuster = new SlimAdjuster(this, slimMenu, this);
                slimAdjuster.init();
                slimAdjuster.show();
            } else {
                findViewById(R.id.ll_reshape_menu).setVisibility(View.VISIBLE);
                new ReshapeMenu(this, findViewById(R.id.ll_reshape_menu), tool, this, seekBarAdapter);
            }
        }

        // Stickers load their catalogue from stickers.json. If that fails, it is logged and the
        // screen still opens, with dragging set up but nothing to drag.
        if (tool == EditorTool.STICKER) {
            findViewById(R.id.hrv_sticker_category).setVisibility(View.VISIBLE);
            try {
                new StickerPanel(this, getWindow().getDecorView(),
                        new JSONObject(readAsset("selfix/" + ElementNames.getElementName(tool) + "/stickers.json")),
                        this, left, right, true);
            } catch (Exception e) {
                Logger.error(e, "stickers");
            }
            initStickerDragging();
        }

        // Tabs appear only when the tool has the tab feature and there are titles; the first tab
        // is clicked once the list is laid out.
        ArrayList<String> titles = LipColorItem.getTabTitles(this, tool);
        if (tool.hasFeature(FeatureMode.TAB_MODE) && !titles.isEmpty()) {
            tabsRecycler = findViewById(R.id.hrv_tabs);
            tabsRecycler.setVisibility(View.VISIBLE);
            TabAdapter adapter = new TabAdapter(this, titles, tabsRecycler, this);
            tabsRecycler.setAdapter(adapter);
            tabsRecycler.post(() -> adapter.clickFirstTab(new Handler(), tabsRecycler));
        }
    }

    /**
     * The tool loads the picture off the main thread (the mask and engine tools take a while), behind the
     * loading overlay where the tool asks for one.
     */
    private void startTool() {
        // The view shows its loading state until onToolReady. Touches can't reach the tool before
        // then, because setTool and the touch listener are attached only there.
        imageView.showLoading();
        if (tool.hasFeature(FeatureMode.SHOW_LOADING)) {
            progress = new ProgressOverlay(this);
            try {
                progress.showProgress(false);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        // setSource runs on a plain worker thread. Any Throwable, out of memory included, is
        // logged and onToolReady still runs, so the loading state is always ended.
        new Thread(() -> {
            try {
                imageTool.setSource(sourceBitmap);
            } catch (Throwable e) {
                Logger.error(e, "setSource");
            }
            runOnUiThread(this::onToolReady);
        }).start();
    }

    private void onToolReady() {
        // The user may have left while the tool was loading, and a finishing screen skips all
        // setup.
        if (isFinishing()) return;
        ready = true;
        imageView.hideLoading();
        if (progress != null) progress.hideProgress();
        imageView.setTool(imageTool);
        imageView.setToolTouchListener(imageTool.getTouchListener());
        // Sets where the slider starts. SLIM starts in chin mode. Other reshape tools show their
        // current strength ×100, and intensity tools show initialIntensity ×100, so 0.5 shows as
        // 50.
        if (tool == EditorTool.SLIM) {
            seekBarAdapter.onModeSelected(SlimTool.SlimTarget.SLIM_FACE_CHIN);
        } else if (isReshapeTool()) {
            historyControls.intensitySeekBar.setProgress(((StrengthControl) imageTool).getStrength() * 100);
        } else if (!usesToolsBar() || tool == EditorTool.FACE_SKIN) {
            historyControls.intensitySeekBar.setProgress(initialIntensity() * 100);
        }
        // A first full render with a null rect, now that ready is true, shows the tool's result at
        // its starting values.
        onRectChanged(null);

        // The editor's zoom, which the editor gets back when the tool closes; then the zoom on the face.
        FaceEditState state = FaceEditState.getInstance();
        imageView.zoomApplied = false;
        imageView.refresh();
        // A new PointF copies the centre, so zooming in this screen doesn't change the saved
        // value.
        state.lastZoomDetails = new Pair<>(state.zoomScale, new PointF(state.zoomCenter.x, state.zoomCenter.y));
        if (state.getFaceCount() >= 1 && state.getSelectedFace() != null) {
            // Posted so the face zoom and the spark use the laid-out view size; each happens only
            // if the tool has that feature.
            imageView.post(() -> {
                if (tool.hasFeature(FeatureMode.AUTO_FACE_ZOOM_IN)) FaceZoomHelper.zoomToFace(imageView);
                if (tool.hasFeature(FeatureMode.SPARK_ANIMATION)) {
                    RectF face = FaceZoomHelper.getFaceRect(imageView);
                    LottieUtils.playAndHide(face, sparkView);
                }
            });
        }
    }

    /**
     * Each listed tool starts the slider at its own current strength, shown ×100; EYE_BAG reads
     * getZoom, and any other tool starts at 0.5.
     */
    private float initialIntensity() {
        switch (tool) {
            case MAGIC:
                return ((MagicTool) imageTool).strength;
            case EYE_BAG:
                return imageTool.getZoom();
            case EYE_BRIGHTEN:
                return ((EyeBrightenFilter) imageTool).strength;
            case EYE_LASH:
                return ((EyeLashEffect) imageTool).strength;
            case EYE_LINER:
                return ((EyeLinerEffect) imageTool).strength;
            case EYE_SHADOW:
                return ((EyeShadowTool) imageTool).strength;
            case EYE_DOUBLE_LID:
                return ((EyeDoubleLidFilter) imageTool).lidStrength;
            default:
                return 0.5f;
        }
    }

    /**
     * Slider values 0 to 100 become 0.0 to 1.0, so 35 gives 0.35; reshape tools convert through
     * SeekBarAdapter.progressToValue instead. Drags made before ready are dropped, so they never
     * reach a tool that is still loading.
     */
    private void onIntensityChanged(int value) {
        if (!ready) return;
        float v = value / 100f;
        switch (tool) {
            case EYE_BAG:
                ((EyeBagFilterTool) imageTool).setStrength(v);
                break;
            case EYE_BRIGHTEN:
                ((EyeBrightenFilter) imageTool).setStrength(v);
                break;
            case EYE_BROW:
                ((EyeBrowFilter) imageTool).setIntensity(v);
                break;
            default:
                // Tools without their own setter get the value through FloatValueListener; any
                // other tool ignores the slider.
                if (isReshapeTool()) {
                    ((StrengthControl) imageTool).setStrength(SeekBarAdapter.progressToValue(value));
                } else if (imageTool instanceof FloatValueListener) {
                    ((FloatValueListener) imageTool).onValueChanged(v);
                }
                break;
        }
    }

    /**
     * The colour is an ARGB int. EyeColorFilter takes it through setColorIndex, any
     * IntValueListener through onValueChanged, and other tools ignore it.
     */
    private void applyColor(int color) {
        if (imageTool instanceof EyeColorFilter) {
            ((EyeColorFilter) imageTool).setColorIndex(color, true);
        } else if (imageTool instanceof IntValueListener) {
            ((IntValueListener) imageTool).onValueChanged(color);
        }
    }

    /**
     * Each tool that takes patterns has its own method for them; a tool not listed ignores the
     * pattern.
     */
    private void applyPattern(PatternInfo pattern) {
        if (imageTool instanceof EyeColorFilter) {
            ((EyeColorFilter) imageTool).setListener(pattern);
        } else if (imageTool instanceof EyeBrowFilter) {
            ((EyeBrowFilter) imageTool).setListener(pattern);
        } else if (imageTool instanceof EyeDoubleLidFilter) {
            ((EyeDoubleLidFilter) imageTool).setListener(pattern);
        } else if (imageTool instanceof EyeLashEffect) {
            ((EyeLashEffect) imageTool).applyPattern(pattern);
        } else if (imageTool instanceof EyeLinerEffect) {
            ((EyeLinerEffect) imageTool).applyPattern(pattern);
        } else if (imageTool instanceof EyeShadowTool) {
            ((EyeShadowTool) imageTool).setPattern(pattern);
        }
    }

    /**
     * Thumbnails are read from assets under selfix/. One that can't be opened is replaced by an
     * empty 8×8 bitmap, so strip positions still match the patterns list.
     */
    private void showPatterns() {
        showingColors = false;
        ArrayList<Bitmap> thumbnails = new ArrayList<>();
        for (PatternInfo pattern : patterns) {
            try (InputStream in = getAssets().open("selfix/" + pattern.getThumbnail())) {
                thumbnails.add(BitmapFactory.decodeStream(in));
            } catch (Exception e) {
                Logger.error(e, pattern.getThumbnail());
                thumbnails.add(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            }
        }
        detailToolsBar.setFilterBitmaps(thumbnails, 1);
    }

    /**
     * The colour circles, after the custom colour item at 0 (DetailToolsBar draws LabelInfo.getCount()).
     */
    private void showColors() {
        showingColors = true;
        ArrayList<LabelInfo> labels = new ArrayList<>();
        // With this empty label at position 0, strip position p maps to colors[p - 1], which
        // onFilterClick relies on.
        labels.add(new LabelInfo());
        for (int color : colors) {
            LabelInfo info = new LabelInfo();
            info.setCount(color);
            labels.add(info);
        }
        detailToolsBar.setCustomColors(labels);
    }

    /**
     * Renders the tool's change into the shown copy; a finished step the tool exports goes into the tool's
     * own history.
     */
    @Override
    public void onRectChanged(Rect rect) {
        // Tools may report from worker threads, so the call is reposted and rendering and
        // setImageBitmap run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(() -> onRectChanged(rect));
            return;
        }
        // Before ready the tool has no source. Stickers are drawn only in drawSticker, so their
        // reports are ignored.
        if (!ready || tool == EditorTool.STICKER || isFinishing()) return;
        try {
            // A null rect means the whole picture; applyInRect returns the bitmap to show, which
            // replaces displayBitmap.
            Rect area = rect != null ? rect : new Rect(0, 0, displayBitmap.getWidth(), displayBitmap.getHeight());
            displayBitmap = imageTool.applyInRect(displayBitmap, area);
            Bitmap step = imageTool.exportRegion(null);
            if (step != null) pushStep(step);
        } catch (RuntimeException e) {
            Logger.error(e, "render " + tool);
        }
        imageView.setImageBitmap(displayBitmap);
    }

    /**
     * The entry gets a copy of displayBitmap, so later drawing into it doesn't change history,
     * along with the tool's step bitmap, which is null for stickers. The undo and redo buttons are
     * then refreshed.
     */
    private void pushStep(Bitmap step) {
        toolHistory.add(displayBitmap.copy(Bitmap.Config.ARGB_8888, true), step, null, 0, 0, 0, false, null, tool);
        historyControls.refreshButtons();
    }

    /**
     * undo or redo returns null when there is nothing to go to, and that is ignored. The entry's
     * picture is copied again so later edits leave the entry intact, and the tool receives the
     * step's result bitmap through updateBitmap.
     */
    private void showStep(HistoryManager.HistoryEntry entry) {
        if (entry == null) return;
        displayBitmap = entry.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (entry.resultBitmap != null && tool != EditorTool.STICKER) {
            imageTool.updateBitmap(entry.resultBitmap);
        }
        imageView.setImageBitmap(displayBitmap);
    }

    public Bitmap getDisplayBitmap() {
        return displayBitmap;
    }

    public boolean isReady() {
        return ready;
    }

    // ---- HistoryListener

    @Override
    public void onBackward() {
        showStep(toolHistory.undo());
    }

    @Override
    public void onForward() {
        showStep(toolHistory.redo());
    }

    /**
     * Face changing is hidden by hideChangeFace in initControls, so there is nothing to do here.
     */
    @Override
    public void onChangeFace() {
    }

    /**
     * Compare: the picture as it came while the button is held.
     */
    @Override
    public void onRestoreTouch(MotionEvent event) {
        // Down shows sourceBitmap and up switches back; CANCEL is handled too, so an interrupted
        // press doesn't leave the original on screen.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            imageView.setImageBitmap(sourceBitmap);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            imageView.setImageBitmap(displayBitmap);
        }
    }

    /**
     * The history controls' Apply: the clone tool keeps its clone, a sticker is drawn in where it lies.
     */
    @Override
    public void onApply() {
        if (!ready) return;
        if (imageTool instanceof FocusPointTool) {
            ((FocusPointTool) imageTool).applyEdit();
        } else if (tool == EditorTool.STICKER) {
            drawSticker();
        }
    }

    /**
     * The tool goes on with the selected face's landmarks as its own.
     */
    @Override
    public void onLandmarkAdjust() {
        if (!ready || !(imageTool instanceof ShapeListener)) return;
        ShapeListener shape = (ShapeListener) imageTool;
        // The tool takes the selected face's landmark array as its points, and a full render then
        // shows the result.
        shape.setPoints(FaceEditState.getInstance().getSelectedFace().shape.points);
        shape.setEnabled(true);
        onRectChanged(null);
    }

    // ---- ButtonListener (DetailToolsBar)

    @Override
    public void onLipColorClick(View view, int position) {
        // Here positions index colors directly, with no custom item, unlike onFilterClick.
        if (position >= 0 && position < colors.size()) applyColor(colors.get(position));
    }

    @Override
    public void onFilterButtonClick(View view, int position) {
        onFilterClick(view, position);
    }

    @Override
    public void onFilterClick(View view, int position) {
        // In pattern mode the position is the pattern index. In colour mode, 0 opens the colour
        // picker and applies every change live; position p applies colors[p - 1], so position 3 is
        // the third colour.
        if (!showingColors) {
            if (position >= 0 && position < patterns.size()) applyPattern(patterns.get(position));
        } else if (position == 0) {
            ColorPickerDialog dialog = new ColorPickerDialog(this);
            dialog.setupLayout();
            dialog.colorPicker.setOnColorChangedListener(this::applyColor);
            dialog.show();
        } else if (position - 1 < colors.size()) {
            applyColor(colors.get(position - 1));
        }
    }

    // ---- EditToolbar.ToolListener

    @Override
    public void onErasePressed(boolean pressed) {
        // The tool decides what modes 0 and 1 mean; onTabClick also calls setMode, with the tab
        // index.
        imageTool.setMode(pressed ? 1 : 0);
    }

    @Override
    public void onMoveModeShown() {
        // With no tool and no touch listener attached, touches go only to the view itself.
        imageView.setTool(null);
        imageView.setToolTouchListener(null);
    }

    @Override
    public void onHelpRequested() {
        HelpDialogLauncher.show(this, helpItem, false, true);
    }

    @Override
    public void onToolModeShown() {
        // Puts back what onMoveModeShown removed, but only after ready, because the tool has no
        // source before that.
        if (!ready) return;
        imageView.setTool(imageTool);
        imageView.setToolTouchListener(imageTool.getTouchListener());
    }

    // ---- tabs

    @Override
    public boolean onTabClick(int position, String title, boolean clickedFirst) {
        // One handler serves several kinds of tool, checked in this order. Auto/manual tools
        // switch preview mode on with tab 0, and lip colour turns warp on with tab 1. Pattern
        // tools switch between patterns and colours, and any other ready tool gets the tab index
        // through setMode. It always returns true.
        if (tool.hasFeature(FeatureMode.AUTO_OR_MANUAL_MODE)) {
            if (ready) imageTool.setPreviewMode(position == 0);
        } else if (tool == EditorTool.LIP_COLOR) {
            ((LipTool) imageTool).setWarp(position == 1);
        } else if (detailToolsBar != null && !patterns.isEmpty()) {
            if (position == 0) showPatterns();
            else showColors();
        } else if (ready) {
            imageTool.setMode(position);
        }
        return true;
    }

    // ---- magic, reshape and slim menus

    @Override
    public void onSelectionChanged(boolean[] selection) {
        // The boolean array from the magic menu tells MagicTool which steps to run.
        if (imageTool instanceof MagicTool) ((MagicTool) imageTool).setSteps(selection);
    }

    @Override
    public void post(ReshapeMenu.Action action) {
        // Reshape menu actions run on the main thread and only once the tool is ready; earlier
        // ones are dropped.
        if (ready) runOnUiThread(action::run);
    }

    @Override
    public void onChinSelected() {
        // Chin and width select what the slider adjusts through seekBarAdapter.
        if (ready) seekBarAdapter.onModeSelected(SlimTool.SlimTarget.SLIM_FACE_CHIN);
    }

    @Override
    public void onWidthSelected() {
        if (ready) seekBarAdapter.onModeSelected(SlimTool.SlimTarget.SLIM_FACE_WIDTH);
    }

    // ---- stickers

    @Override
    public void onStickerImageReady(Drawable drawable) {
        stickerView.setImageDrawable(drawable);
        // Centres the sticker over the image view using the sticker view's current size, so it
        // lands centred only once that view has been laid out.
        stickerView.setTranslationX((imageView.getWidth() - stickerView.getWidth()) / 2f);
        stickerView.setTranslationY((imageView.getHeight() - stickerView.getHeight()) / 2f);
        stickerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStickerPanelUpdated() {
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initStickerDragging() {
        // last holds the previous raw position and is updated on every event, down included. Raw
        // screen coordinates are used because the view moves under the finger, which would shift
        // view-relative coordinates.
        PointF last = new PointF();
        stickerView.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                v.setTranslationX(v.getTranslationX() + event.getRawX() - last.x);
                v.setTranslationY(v.getTranslationY() + event.getRawY() - last.y);
            }
            last.set(event.getRawX(), event.getRawY());
            return true;
        });
    }

    /**
     * Draws the placed sticker into the picture, at the picture point under it.
     */
    private void drawSticker() {
        Drawable drawable = stickerView.getDrawable();
        if (stickerView.getVisibility() != View.VISIBLE || drawable == null) return;
        // The sticker's corners relative to the image view are mapped into picture coordinates
        // through the inverted image matrix.
        float[] corners = {stickerView.getX() - imageView.getX(), stickerView.getY() - imageView.getY(),
                stickerView.getX() - imageView.getX() + stickerView.getWidth(),
                stickerView.getY() - imageView.getY() + stickerView.getHeight()};
        Matrix inverse = new Matrix();
        imageView.getImageMatrix().invert(inverse);
        inverse.mapPoints(corners);
        RectF area = new RectF(corners[0], corners[1], corners[2], corners[3]);
        // The drawable keeps its proportions inside the sticker view.
        float scale = Math.min(area.width() / drawable.getIntrinsicWidth(), area.height() / drawable.getIntrinsicHeight());
        float w = drawable.getIntrinsicWidth() * scale;
        float h = drawable.getIntrinsicHeight() * scale;
        // For example, a 200×100 area and a 50×50 drawable give a scale of min(4, 2) = 2, so the
        // sticker is drawn 100×100 in the middle of the area.
        Rect bounds = new Rect((int) (area.centerX() - w / 2), (int) (area.centerY() - h / 2),
                (int) (area.centerX() + w / 2), (int) (area.centerY() + h / 2));
        // The drawable's bounds are borrowed to draw into the picture and then restored, so the
        // sticker view keeps showing it as before.
        Rect old = new Rect(drawable.getBounds());
        // The picture before the first sticker is the step undo goes back to.
        if (toolHistory.size() == 0) pushStep(null);
        drawable.setBounds(bounds);
        drawable.draw(new Canvas(displayBitmap));
        drawable.setBounds(old);
        stickerView.setVisibility(View.GONE);
        pushStep(null);
        imageView.setImageBitmap(displayBitmap);
    }

    // ---- magic credits

    /**
     * Counts a magic edit; past the free ones (no premium, not a demo picture) it offers the upgrade
     * instead.
     */
    private boolean takeMagicCredit() {
        // With FREE_MAGIC_USES at 3, uses 0, 1 and 2 are allowed and stored as 1, 2 and 3. At 3
        // the dialog opens and the apply is stopped, with nothing counted.
        if (AppPrefs.isUserPremium(this) || isDemoPic) return true;
        int used = AppPrefs.getMagicUseTimes(this);
        if (used >= FREE_MAGIC_USES) {
            NoMoreCreditsDialog dialog = new NoMoreCreditsDialog(this, this);
            dialog.setOnDismissListener(d -> applyImmersiveMode());
            dialog.show();
            return false;
        }
        AppPrefs.setMagicUseTimes(this, used + 1);
        return true;
    }

    @Override
    public void onUpgrade() {
        // The purchase dialog opens over this screen; purchaseListener, which BaseActivity calls
        // on a purchase, dismisses it.
        PremiumDialog premiumDialog = new PremiumDialog(this, R.layout.screen_purchase_screen_first, true);
        purchaseListener = sku -> premiumDialog.dismiss();
        premiumDialog.show();
    }

    // ---- footer, result

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.footer_ib_cancel:
                cancelAndClose();
                break;
            case R.id.footer_ib_done:
                applyChanges();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        cancelAndClose();
    }

    /**
     * The shown picture becomes FaceEditState's result, and the tool counts as applied once.
     */
    public void applyChanges() {
        // The order is fixed: magic may be refused for lack of credits, then a sticker still
        // floating is drawn in, then the buttons are disabled so a second tap can't apply again
        // while the close is pending.
        if (!ready) return;
        if (tool == EditorTool.MAGIC && !takeMagicCredit()) return;
        if (tool == EditorTool.STICKER) drawSticker();
        setButtonsEnabled(false);
        FaceEditState state = FaceEditState.getInstance();
        // displayBitmap itself is handed over. History entries hold only copies of it, so clearing
        // the history in onDestroy leaves it alone.
        state.setResultBitmap(displayBitmap);
        int flag = appliedFlag();
        // A flag is set only for the six tools appliedFlag lists, and only when FaceEditState has
        // a flags array.
        if (flag >= 0 && state.flags != null) state.flags[flag] = true;
        setResult(RESULT_OK);
        closeLater();
    }

    /**
     * The index of the tool in FaceEditState.flags, which the tools read as "applied before".
     */
    private int appliedFlag() {
        switch (tool) {
            case EYE_BAG:
                return 0;
            case TEETH_WHITENING_MANUAL:
                return 1;
            case SMOOTH:
                return 2;
            case DETAILS_FILTER:
                return 3;
            case EYE_SCALE:
                return 4;
            case SLIM:
                return 5;
            default:
                return -1;
        }
    }

    /**
     * FaceEditState's result bitmap is left unchanged, and the buttons are disabled at once so an
     * apply can't follow.
     */
    public void cancelAndClose() {
        setButtonsEnabled(false);
        setResult(RESULT_CANCELED);
        closeLater();
    }

    /**
     * As the crop screen: the bar hides, and 500 ms later the screen closes without animation.
     */
    private void closeLater() {
        hideBottomBar();
        // The 500 ms wait runs on a worker thread, which leaves the main thread free while the bar
        // hides; finishing is posted back to the main thread.
        new Thread(() -> {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                Logger.error(e);
            }
            runOnUiThread(() -> {
                getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
            });
        }).start();
    }

    void setButtonsEnabled(boolean enabled) {
        // Null-tolerant because the buttons are only found in initViews, which an early return in
        // onCreate skips.
        if (doneButton != null) doneButton.setEnabled(enabled);
        if (cancelButton != null) cancelButton.setEnabled(enabled);
    }

    public void hideBottomBar() {
        ViewAnimator.hide(bottomContainer);
    }

    public void showBottomBar() {
        ViewAnimator.show(bottomContainer);
    }

    public void setFooterCaption() {
        ((TextView) findViewById(R.id.footer_v_x_tool_activity).findViewById(R.id.footer_tv_caption)).setText(helpItem.getLabel());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Enabled again on every resume, so buttons disabled by apply or cancel work again if the
        // screen comes back to the front.
        setButtonsEnabled(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bar is made opaque, shown and given its caption only on the first focus;
        // bottomContainer is null when onCreate returned early.
        if (hasFocus && firstFocus && bottomContainer != null) {
            bottomContainer.setAlpha(1.0F);
            showBottomBar();
            setFooterCaption();
            firstFocus = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // imageTool is null when onCreate closed before createTool ran.
        if (imageTool != null) imageTool.recycle();
        toolHistory.clear();
    }
}
