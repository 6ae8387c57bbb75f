/*
 * Crops, turns and mirrors the photo held in the shared FaceEditState. It works on private copies
 * of the state's original and result bitmaps until Done or Cancel. onCreate copies both bitmaps
 * and builds a tab strip whose Crop, Rotate and Mirror tabs refill one item strip through a
 * CropRatioAdapter and switch between a crop view and a zoomable view. A turn or mirroring changes
 * the copies, rotation and flipped at once and clears cropEnabled, which blocks the Crop tab and
 * makes Done store the copies whole. With cropEnabled set, Done clips both bitmaps on a worker
 * thread, shifts every face's points and runs the landmark detector again.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.selfix.FaceDetectEngine;

import java.util.ArrayList;

import lib.log.Logger;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.SelfixApp;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.adapter.CropRatioAdapter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.adapter.TabAdapter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.HorizontalRecyclerView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.ProgressOverlay;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.ImageViewCallbacks;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TouchImageView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.simplecropview.CropImageView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.help.dialog.HelpDialogLauncher;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.AdjustItem;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.CropSize;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ActivityUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.AppPrefs;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ArrowVisibility;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.BitmapTransforms;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ViewAnimator;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ViewUtils;

public class CropActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The zoomable view used on the Rotate and Mirror tabs. The code casts it to TouchImageView to
     * reach its visibility and its zoomApplied flag.
     */
    private ImageViewCallbacks imageView;
    private HorizontalRecyclerView itemsRecycler;
    private HorizontalRecyclerView tabsRecycler;
    private CropRatioAdapter itemsAdapter;
    /**
     * Backs the item strip. Each tab selection replaces it with a new list before that tab's
     * loader fills it and hands it to a new adapter.
     */
    private ArrayList<CropSize> items = new ArrayList<>();
    private ImageButton cancelButton;
    private ImageButton doneButton;
    private CropImageView cropImageView;
    private PercentRelativeLayout bottomContainer;
    /**
     * Size of the first copy of the original, taken once in onCreate and not updated by turns.
     * applyChanges maps the crop frame with these values.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Private mutable copy of the state's original bitmap. initViews gives it to both views, while
     * replaceBitmaps later gives the new copy to the zoomable view only. renderBitmap is the
     * matching copy of the result bitmap and gets the same crop, turn or mirroring.
     */
    private Bitmap originalBitmap;
    private Bitmap renderBitmap;
    protected AdjustItem helpItem;
    protected EditorTool tool;
    /**
     * Set in onCreate and cleared at the first window focus, so the bottom bar and caption are set
     * up once.
     */
    private boolean firstFocus;
    /**
     * Cleared by rotate and flip, set again by setCropRatio. It picks Done's path in applyChanges
     * and, when false, makes the tab listener refuse the Crop tab.
     */
    private boolean cropEnabled = true;
    /**
     * The ratio string setCropRatio was last given. applyChanges reports it through ActivityUtils
     * when cropping.
     */
    public String selectedCropLabel = "";
    // The turn and mirroring of this screen's pictures, stored at Done; Cancel leaves the stored ones as they were.
    private int rotation = FaceEditState.getInstance().rotation;
    private boolean flipped = FaceEditState.getInstance().flipped;

    /**
     * On every scroll of the item strip, ArrowVisibility updates the left and right arrows from
     * the strip's position. This runs after each tab selection, each time adding a listener to the
     * same strip.
     */
    private void setupScrollArrows() {
        ImageView arrowLeft = (ImageView)this.findViewById(R.id.iv_arrow_left_crop);
        ImageView arrowRight = (ImageView)this.findViewById(R.id.iv_arrow_right_crop);
        this.itemsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ArrowVisibility.update(recyclerView, arrowLeft, arrowRight);
            }
        });
    }

    /**
     * Needs originalBitmap set first, since both image views are given it here. The zoomable view
     * starts invisible behind the crop view.
     */
    private void initViews() {
        this.doneButton = (ImageButton)this.findViewById(R.id.footer_ib_done);
        this.cancelButton = (ImageButton)this.findViewById(R.id.footer_ib_cancel);
        this.doneButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        // Returning true consumes the long press, so a long press shows only the label toast and
        // does not also act as a click.
        this.doneButton.setOnLongClickListener((v) -> {
            ViewUtils.showCustomToast(v, this.getString(R.string.apply), this);
            return true;
        });
        this.cancelButton.setOnLongClickListener((v) -> {
            ViewUtils.showCustomToast(v, this.getString(R.string.cancel), this);
            return true;
        });
        this.cropImageView = (CropImageView)this.findViewById(R.id.cropImageView);
        this.cropImageView.setImageBitmap(this.originalBitmap);
        this.imageView = (TouchImageView)this.findViewById(R.id.user_photo_canvas);
        this.imageView.setImageBitmap(this.originalBitmap);
        ((TouchImageView)this.imageView).setVisibility(View.INVISIBLE);
        this.itemsRecycler = (HorizontalRecyclerView)this.findViewById(R.id.crop_icons_container);
        this.bottomContainer = (PercentRelativeLayout)this.findViewById(R.id.bottom_crop_container);
    }

    /**
     * Runs the landmark detector again on the state's original bitmap, not this screen's copy,
     * with the rotation and flipped stored in FaceEditState, not this screen's fields. With no
     * faces it does nothing. It is called on the UI thread and on the crop worker thread, so its
     * OutOfMemoryError path posts to the main looper to close the screen with RESULT_CANCELED.
     */
    private void detectFaces() {
        if (FaceEditState.getInstance().getFaceCount() <= 0) {

        } else {
            try {
                Bitmap inputImage = FaceEditState.getInstance().getOriginalBitmap();
                // The mat is filled only when the bitmap is mutable. The false passed to
                // bitmapToMat asks OpenCV not to unpremultiply alpha. If the conversion throws,
                // the mat is released and detection is skipped.
                Mat mat = new Mat(inputImage.getHeight(), inputImage.getWidth(), CvType.CV_8UC4);
                if (inputImage.isMutable()) {
                    try {
                        Utils.bitmapToMat(inputImage, mat, false);
                    } catch (RuntimeException e) {
                        Logger.error(e);
                        mat.release();
                        return;
                    }
                }

                Mat strippedMat = new Mat();
                // COLOR_RGBA2RGB drops the alpha channel, so the detector gets a 3-channel copy
                // of the 4-channel mat.
                Imgproc.cvtColor(mat, strippedMat, Imgproc.COLOR_RGBA2RGB);
                mat.release();
                // Passes the RGB mat's native address, a one-element array holding only the
                // selected face, the count 1, and the stored rotation and flipped.
                SelfixApp.getLandmarkDetector().detect(strippedMat.getNativeObjAddr(), new FaceDetectEngine.FaceInfo[]{FaceEditState.getInstance().getSelectedFace()}, 1, FaceEditState.getInstance().rotation, FaceEditState.getInstance().flipped);
                strippedMat.release();
            } catch (OutOfMemoryError e) {
                System.gc();
                Logger.error(e);
                (new Handler(Looper.getMainLooper())).post(() -> {
                    this.setResult(RESULT_CANCELED);
                    Toast.makeText(this, "Makeup init failed...", Toast.LENGTH_SHORT).show();
                    // The no-animation flag: together with
                    // overridePendingTransition(0, 0), it closes the screen without a transition.
                    this.getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    this.finish();
                    this.overridePendingTransition(0, 0);
                });
            }

        }
    }

    /**
     * Builds one CropSize per label from three index-matched resource arrays. ratios and icons
     * need at least as many entries as labels, and an icon entry that is not a resource reads as
     * 0.
     */
    private void loadCropItems() {

        String[] labels = this.getResources().getStringArray(R.array.crop_labels);
        // Each ratio string must name a CropRatio constant once ':' becomes '_' and RATIO_ is put
        // in front, so "4:3" would become RATIO_4_3. If no constant matches, or the array is
        // empty, the call below throws, and the tab listener catches and logs it.
        String[] ratios = this.getResources().getStringArray(R.array.crop_ratios_new);
        TypedArray iconsWithoutBg = this.getResources().obtainTypedArray(R.array.crop_icons_new);

        CropSize cs;
        for(int i = 0; i < labels.length; ++i) {
            cs = new CropSize(labels[i], ratios[i],  iconsWithoutBg.getResourceId(i, 0));
            this.items.add(cs);
        }

        // The TypedArray is recycled only after every id has been read from it.
        iconsWithoutBg.recycle();
        this.itemsAdapter = new CropRatioAdapter(this, this.items);
        this.itemsRecycler.setAdapter(itemsAdapter);
        // The frame starts at the ratio the strip shows selected, its first item.
        this.setCropRatio(CropImageView.CropRatio.valueOf("RATIO_" + ratios[0].replace(':', '_')), ratios[0]);
    }

    /**
     * Mirror items carry a label and an icon but no ratio.
     */
    private void loadMirrorItems() {
        String[] labels = this.getResources().getStringArray(R.array.mirror_labels);
        TypedArray iconsWithoutBg = this.getResources().obtainTypedArray(R.array.mirror_icons);
        CropSize cs;
        for(int i = 0; i < labels.length; ++i) {
            cs = new CropSize(labels[i], null, iconsWithoutBg.getResourceId(i, 0));
            this.items.add(cs);
        }
        iconsWithoutBg.recycle();
        this.itemsAdapter = new CropRatioAdapter(this, this.items);
        this.itemsRecycler.setAdapter(this.itemsAdapter);
    }

    /**
     * Rotate items, like mirror items, carry no ratio.
     */
    private void loadRotateItems() {
        String[] labels = this.getResources().getStringArray(R.array.rotate_labels);
        TypedArray iconsWithoutBg = this.getResources().obtainTypedArray(R.array.rotate_icons);

        for(int i = 0; i < labels.length; ++i) {
            CropSize cs = new CropSize(labels[i], null, iconsWithoutBg.getResourceId(i, 0));
            this.items.add(cs);
        }

        iconsWithoutBg.recycle();
        this.itemsAdapter = new CropRatioAdapter(this, this.items);
        this.itemsRecycler.setAdapter(this.itemsAdapter);
    }

    /**
     * Sets no result, so the caller gets whatever was set before, by default RESULT_CANCELED. The
     * buttons are disabled first so Done cannot start while the bar hides. The 500 ms sleep runs
     * on a worker thread, and finish then runs on the main looper.
     */
    public void cancelAndClose() {
        this.setButtonsEnabled(false);
        this.hideBottomBar();
        (new Thread(() -> {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                Logger.error(e);
            }

            (new Handler(this.getMainLooper())).post(() -> {
                this.getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                this.finish();
                this.overridePendingTransition(0, 0);
            });
        })).start();
    }

    /**
     * Disabling the buttons first keeps a second tap from starting a second apply while this one
     * runs.
     */
    public void applyChanges() {
        this.setButtonsEnabled(false);
        // After a turn or mirroring, the copies are stored whole together with rotation and
        // flipped. There is no clipping and no point shift on this path, and detection runs here
        // on the UI thread.
        if (!this.cropEnabled) {
            FaceEditState.getInstance().setOriginalBitmap(this.originalBitmap);
            FaceEditState.getInstance().setResultBitmap(this.renderBitmap);
            FaceEditState.getInstance().rotation = this.rotation;
            FaceEditState.getInstance().flipped = this.flipped;
            // The landmarks follow the turned picture, as they follow a crop.
            this.detectFaces();
            this.finishWithResult((ProgressOverlay)null);
        } else {
            // If the overlay fails to show, the failure is only logged and the crop goes on.
            ProgressOverlay progress = new ProgressOverlay(this);

            try {
                progress.show(false);
            } catch (Exception e) {
                Logger.error(e);
            }

            ActivityUtils.reportSelection(this, this.selectedCropLabel);
            new Thread(() -> {
                // angle undoes the stored turn. Rotation 90 gives 270. Rotation 0 gives 360, which
                // rotateRect returns unchanged.
                int angle = 360 - FaceEditState.getInstance().rotation;
                boolean flip = FaceEditState.getInstance().flipped;
                // si is the frame in the shown copy's pixels and is what clips both bitmaps. si2
                // is the same frame after rotateRect, and after mirrorRect when flipped, and only
                // its corner is used, to move the face points.
                Rect si = this.cropImageView.getCropRect(this.originalBitmap.getWidth(), this.originalBitmap.getHeight());
                Rect si2 = this.rotateRect(si, this.imageWidth, this.imageHeight, angle);
                if (flip) {
                    si2 = this.mirrorRect(si2, this.imageWidth, this.imageHeight);
                }

                try {
                    // The clipped results are handed to FaceEditState and then recycled here. A
                    // failure is shown as a toast, and the screen closes with no result, the faces
                    // and pictures left as they were.
                    Bitmap originalBitmapResult = Bitmap.createBitmap(this.originalBitmap, si.left, si.top, si.width(), si.height(), null, false);
                    Bitmap renderBitmapResult = Bitmap.createBitmap(this.renderBitmap, si.left, si.top, si.width(), si.height(), null, false);
                    FaceEditState.getInstance().setOriginalBitmap(originalBitmapResult);
                    FaceEditState.getInstance().setResultBitmap(renderBitmapResult);
                    originalBitmapResult.recycle();
                    renderBitmapResult.recycle();
                } catch (OutOfMemoryError | RuntimeException e) {
                    Logger.error(e, "Bitmap.createBitmap");
                    this.runOnUiThread(() -> {
                        try {
                            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        } catch (Exception toastError) {
                            Logger.error(toastError);
                        }

                        progress.dismiss();
                        this.cancelAndClose();
                    });
                    return;
                }

                // A point at x 150 with si2.left 100 ends at x 50. pixelPoints get the same shift,
                // with the result cast back to int.
                float oleft = (float)si2.left;
                float otop = (float)si2.top;
                int fc = FaceEditState.getInstance().getFaceCount();
                int i;
                int j;
                FaceDetectEngine.FaceInfo fi;
                // shift the face points into the coordinates of the cropped image
                if (fc >= 1) {
                    for(i = 0; i < fc; ++i) {
                        fi = FaceEditState.getInstance().getFace(i);

                        for(j = 0; j < fi.shape.points.length; ++j) {
                            fi.shape.points[j].x -= oleft;
                            fi.shape.points[j].y -= otop;
                        }

                        for(j = 0; j < fi.shape.pixelPoints.length; ++j) {
                            FaceDetectEngine.FaceInfo.IntPoint point = fi.shape.pixelPoints[j];
                            point.x = (int)((float)point.x - oleft);
                            point = fi.shape.pixelPoints[j];
                            point.y = (int)((float)point.y - otop);
                        }

                        FaceEditState.getInstance().setFace(fi, i);
                    }
                }

                if (FaceEditState.getInstance().getFaceCount() >= 1) {
                    this.detectFaces();
                }

                // Called from this worker thread. finishWithResult moves its own view work to the
                // UI thread.
                this.finishWithResult(progress);
            }).start();
        }
    }

    /**
     * Needs tool to be set already, which is why onCreate calls initTool before this.
     */
    protected void createHelpItem() {
        this.helpItem = AdjustItem.create(this, this.tool);
    }

    /**
     * Finds the caption inside the footer container and sets it to the tools string. It is called
     * once, at the first window focus.
     */
    public void setFooterCaption() {
        ((TextView)((ViewGroup)this.findViewById(R.id.footer_v_x_crop_activity)).findViewById(R.id.footer_tv_caption)).setText(this.getString(R.string.tools));
    }

    /**
     * EditorTool.CROP is the key both for the help item and for the help-shown preference checked
     * in onCreate.
     */
    protected void initTool() {
        this.tool = EditorTool.CROP;
    }

    /**
     * hideBottomBar and showBottomBar animate the same bottom container through ViewAnimator.
     */
    public void hideBottomBar() {
        ViewAnimator.hide(this.bottomContainer);
    }

    public void showBottomBar() {
        ViewAnimator.show(this.bottomContainer);
    }

    /**
     * Turns both copies by angle degrees and updates rotation. Adding 360 keeps the sum from going
     * negative, since Java's % keeps the sign. From 0, LEFT gives (0 - 90 + 360) % 360 = 270, and
     * RIGHT from 270 gives (270 + 90 + 360) % 360 = 0.
     */
    public void rotate(int angle) {
        try {
            Bitmap rotatedBitmapDetectFaces = BitmapTransforms.rotate(this.originalBitmap, angle);
            Bitmap rotatedBitmapDrawFaces = BitmapTransforms.rotate(this.renderBitmap, angle);
            // Both bitmaps are rotated before the rotation is changed. If BitmapTransforms
            // throws, the rotation, the bitmaps and cropEnabled are all left as they were.
            this.rotation = (this.rotation + angle + 360) % 360;
            this.replaceBitmaps(rotatedBitmapDetectFaces, rotatedBitmapDrawFaces);
            this.cropEnabled = false;
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    /**
     * Runs the framework's back handling first, then closes through the same path as Cancel.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.cancelAndClose();
    }

    @Override
    public void onClick(View v) {
        // Only the footer's Cancel and Done ids are handled. A click on any other view does
        // nothing.
        switch (v.getId()) {
            case R.id.footer_ib_cancel:
                this.cancelAndClose();
                break;
            case R.id.footer_ib_done:
                this.applyChanges();
        }

    }

    /**
     * The order matters: initTool must come before createHelpItem, and both bitmaps are copied
     * before initViews hands the original to the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_crop);
        this.initTool();
        this.createHelpItem();
        this.firstFocus = true;
        Bitmap inputImage = FaceEditState.getInstance().getOriginalBitmap();
        // finish does not end onCreate, so all further setup sits in the else branch.
        if (inputImage == null) {
            this.finish();
        } else {
            try {
                this.copyOriginalBitmap(inputImage);
                this.copyRenderBitmap(FaceEditState.getInstance().getResultBitmap());
            } catch (OutOfMemoryError e) {
                Logger.error(e);
                this.finish();
                return;
            }

            // copyOriginalBitmap leaves the field null when the input is already recycled, so this
            // second check is needed.
            if (this.originalBitmap == null) {
                this.finish();
            } else {
                this.imageWidth = this.originalBitmap.getWidth();
                this.imageHeight = this.originalBitmap.getHeight();
                this.initViews();
                // The help dialog is shown only the first time this tool is opened, and the tool
                // is then marked as shown.
                if (!AppPrefs.isHelpShown(this, this.tool)) {
                    HelpDialogLauncher.show(this, this.helpItem, true, false);
                    AppPrefs.setHelpShown(this, this.tool);
                }

                this.tabsRecycler = (HorizontalRecyclerView)this.findViewById(R.id.hrv_tabs);
                // Returns false and loads nothing to refuse the Crop tab while cropEnabled is
                // false. Any other selection returns true, even when loading threw and was logged.
                TabAdapter adapter = new TabAdapter(this, Tool.labels(), this.tabsRecycler, (position, label, fromUserInteraction) -> {
                    this.items.clear();
                    this.items = new ArrayList<>();

                    try {
                        // Indexes values() by tab position. This works because Tool.labels() lists
                        // the tabs in the enum's order.
                        switch(Tool.values()[position]) {
                            case CROP:
                                if (!this.cropEnabled) {
                                    Toast.makeText(this, "You must first apply changes!", Toast.LENGTH_SHORT).show();
                                    return false;
                                }

                                this.cropImageView.setVisibility(View.VISIBLE);
                                ((TouchImageView)this.imageView).setVisibility(View.INVISIBLE);
                                this.loadCropItems();
                                break;
                            case ROTATE:
                                this.cropImageView.setVisibility(View.INVISIBLE);
                                ((TouchImageView)this.imageView).setVisibility(View.VISIBLE);
                                this.loadRotateItems();
                                break;
                            case MIRROR:
                                this.cropImageView.setVisibility(View.INVISIBLE);
                                ((TouchImageView)this.imageView).setVisibility(View.VISIBLE);
                                this.loadMirrorItems();
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }

                    this.setupScrollArrows();
                    Logger.debug("inside onTabSelectedListener!");
                    return true;
                });
                this.tabsRecycler.setAdapter(adapter);
                // Posted to the view's message queue, so the first tab is clicked after the
                // adapter set above is in place.
                this.tabsRecycler.post(() -> {
                    adapter.clickFirstTab(new Handler(), this.tabsRecycler);
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The buttons are enabled again on every resume. setButtonsEnabled skips null buttons, as
        // happens when onCreate finished before initViews.
        this.setButtonsEnabled(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first gain of focus makes the bar opaque, shows it and sets the caption. Later
        // focus changes do nothing.
        if (hasFocus && this.firstFocus) {
            this.bottomContainer.setAlpha(1.0F);
            this.showBottomBar();
            this.setFooterCaption();
            this.firstFocus = false;
        }

    }

    /**
     * Replaces the field with a mutable copy of b in b's own config, recycling the old copy first
     * so it is freed before the new one is allocated. If b is null or recycled, the field stays as
     * it was.
     */
    public void copyOriginalBitmap(Bitmap b) {
        if (b != null && !b.isRecycled()) {
            if (this.originalBitmap != null && !this.originalBitmap.isRecycled()) {
                this.originalBitmap.recycle();
                this.originalBitmap = null;
            }

            System.gc();
            this.originalBitmap = b.copy(b.getConfig(), true);
        }

    }

    /**
     * Both buttons are null-checked because this can run before initViews has found them.
     */
    void setButtonsEnabled(boolean enableTransformButtons) {
        if (this.doneButton != null) {
            this.doneButton.setEnabled(enableTransformButtons);
        }

        if (this.cancelButton != null) {
            this.cancelButton.setEnabled(enableTransformButtons);
        }

    }

    /**
     * Answers RESULT_OK. The bottom bar is hidden on the UI thread, and after a 500 ms wait the
     * overlay, if any, is dismissed and the screen closes without animation.
     */
    public void finishWithResult(ProgressOverlay progress) {
        this.setResult(RESULT_OK);
        // runOnUiThread lets this method be called from the crop worker thread as well as from the
        // UI thread.
        this.runOnUiThread(this::hideBottomBar);
        (new Thread(() -> {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                Logger.error(e);
            }

            this.runOnUiThread(() -> {
                if (progress != null) {
                    progress.dismiss();
                }

                this.getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                this.finish();
                this.overridePendingTransition(0, 0);
            });
        })).start();
    }

    // maps a rect of the rotated image back onto the unrotated image
    Rect rotateRect(Rect imageRect, int originalWidth, int originalHeight, int angle) {
        Rect output = new Rect();
        output.set(imageRect);
        // With angle 90, height 100 and rect (10, 20, 30, 40), the result is (100 - 40, 10, 100 -
        // 20, 30) = (60, 10, 80, 30). Any other angle, such as 0 or 360, returns an unchanged
        // copy.
        if (angle == 90) {
            output.set(originalHeight - imageRect.bottom, imageRect.left, originalHeight - imageRect.top, imageRect.right);
        } else if (angle == 180) {
            output.set(originalWidth - imageRect.right, originalHeight - imageRect.bottom, originalWidth - imageRect.left, originalHeight - imageRect.top);
        } else if (angle == 270) {
            output.set(imageRect.top, originalWidth - imageRect.right, imageRect.bottom, originalWidth - imageRect.left);
        }

        return output;
    }

    // mirrors a rect horizontally, using the height as width when the image is turned by 90 or 270 degrees
    Rect mirrorRect(Rect imageRect, int originalWidth, int originalHeight) {
        // Reads the rotation stored in FaceEditState, not this screen's. Rotation 90 or 270 gives
        // 1, and the height then stands in for the width. With width 200, a rect from left 10 to
        // right 50 becomes 150 to 190.
        int currentAngle = FaceEditState.getInstance().rotation / 90 % 2;
        if (currentAngle == 1) {
            originalWidth = originalHeight;
        }

        Rect output = new Rect();
        output.set(originalWidth - imageRect.right, imageRect.top, originalWidth - imageRect.left, imageRect.bottom);
        return output;
    }

    /**
     * Follows the same rules as copyOriginalBitmap, for the result bitmap.
     */
    public void copyRenderBitmap(Bitmap g) {
        if (g != null && !g.isRecycled()) {
            if (this.renderBitmap != null && !this.renderBitmap.isRecycled()) {
                this.renderBitmap.recycle();
                this.renderBitmap = null;
            }

            System.gc();
            this.renderBitmap = g.copy(g.getConfig(), true);
        }

    }

    /**
     * Setting cropEnabled again makes Done take the clipping path.
     */
    public void setCropRatio(CropImageView.CropRatio ratio, String item) {
        this.cropImageView.setCropMode(ratio);
        this.selectedCropLabel = item;
        this.cropEnabled = true;
    }

    /**
     * Recycles both current copies, then stores copies of the given bitmaps, so the caller's
     * bitmaps are not kept here. Shows the new original in the zoomable view and clears both the
     * shared zoom values and the view's own zoom, since a turn swaps width and height. Errors from
     * detectFaces are only logged.
     */
    public void replaceBitmaps(Bitmap bitmapDetectFaces, Bitmap bitmapDrawFaces) {
        if (this.originalBitmap != null && !this.originalBitmap.isRecycled()) {
            this.originalBitmap.recycle();
        }

        this.originalBitmap = null;
        if (this.renderBitmap != null && !this.renderBitmap.isRecycled()) {
            this.renderBitmap.recycle();
        }

        this.renderBitmap = null;
        this.copyOriginalBitmap(bitmapDetectFaces);
        this.copyRenderBitmap(bitmapDrawFaces);
        this.imageView.setImageBitmap(this.originalBitmap);
        FaceEditState.getInstance().zoomScale = -1.0F;
        FaceEditState.getInstance().zoomCenter.set(-1.0F, -1.0F);
        TouchImageView touchImageView = (TouchImageView)this.imageView;
        touchImageView.zoomApplied = false;
        this.imageView.resetZoom();

        try {
            this.detectFaces();
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    /**
     * Mirrors both copies first, then plays a two-step animation on the zoomable view, 300 ms
     * each. The scale property goes from 1 to 0, the mirrored bitmap is set when that ends, and
     * the second animator takes the property back from 0 to 1.
     */
    public void flip(Flip flip) {
        Bitmap transformedOriginal = flip.transform.transform(this.originalBitmap);
        Bitmap transformedRender = flip.transform.transform(this.renderBitmap);
        String property = flip.property;
        ObjectAnimator back;
        final ObjectAnimator front =  this.createAnimator(property, 1.0F, 0.0F);
        back = this.createAnimator(property, 0.0F, 1.0F);
        front.setInterpolator(new DecelerateInterpolator());
        back.setInterpolator(new AccelerateDecelerateInterpolator());
        front.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                imageView.setImageBitmap(transformedOriginal);
                back.start();
            }
        });
        long duration = 300L;
        front.setDuration(duration);
        back.setDuration(duration);
        front.start();
        // The pictures stay the mirrored original turned by rotation: a mirroring turns the
        // rotation the other way, and a vertical one is a horizontal one and a half turn.
        this.flipped = !this.flipped;
        // From rotation 90, a horizontal mirroring gives (360 - 90) % 360 = 270 and a vertical one
        // gives (540 - 90) % 360 = 90. From 0, a vertical mirroring gives 180.
        this.rotation = ((flip == Flip.VERTICALLY ? 540 : 360) - this.rotation) % 360;

        this.replaceBitmaps(transformedOriginal, transformedRender);
        this.cropEnabled = false;
    }

    /**
     * Animates the named float property of the zoomable view. The name must be one the view has,
     * as scaleX and scaleY are.
     */
    public ObjectAnimator createAnimator(String animationProperties, float from, float to) {
        return ObjectAnimator.ofFloat(this.imageView, animationProperties, new float[]{from, to});
    }

    /**
     * Pairs each mirroring with the view scale property its animation squashes and the
     * BitmapTransforms method that mirrors the bitmap.
     */
    public enum Flip {
        HORIZONTALLY("scaleX", BitmapTransforms::flipHorizontally),
        VERTICALLY("scaleY", BitmapTransforms::flipVertically);

        public final String property;
        public final BitmapTransform transform;

        Flip(String property, BitmapTransform transform) {
            this.property = property;
            this.transform = transform;
        }
    }

    /**
     * LEFT is -90 and RIGHT is 90. rotate adds the value to the screen's rotation modulo 360.
     */
    public enum Rotation {
        LEFT(-90),
        RIGHT(90);

        public final int degrees;

        Rotation(int angle) {
            this.degrees = angle;
        }
    }

    /**
     * The shape a Flip transform takes: one bitmap in, one bitmap out. This lets the enum hold
     * method references.
     */
    public interface BitmapTransform {
        Bitmap transform(Bitmap bitmap);
    }

    /**
     * The constants' order is the tabs' order. labels() lists them that way, and the tab listener
     * maps a tab position back to a constant through values().
     */
    public enum Tool {
        CROP("Crop"),
        ROTATE("Rotate"),
        MIRROR("Mirror");

        private final String label;

        Tool(String label) {
            this.label = label;
        }

        public static ArrayList<String> labels() {
            // An anonymous ArrayList subclass filled in its initializer. Each call returns a new
            // list of the three labels.
            return new ArrayList<String>() {
                {
                    this.add(CROP.label);
                    this.add(ROTATE.label);
                    this.add(MIRROR.label);
                }
            };
        }
    }
}
