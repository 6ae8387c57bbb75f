/*
 * Runs the main photo editing screen. It loads the input photo from a shared image, a demo
 * drawable or a file path and stores it in the FaceEditState singleton, then on the first resume
 * runs face detection, and landmark detection for the selected face, on a background thread. A
 * footer menu pick either applies an adjustment in place through AdjustmentController, or waits
 * for detection, checks that the needed landmarks exist, and starts ToolActivity or CropActivity.
 * onActivityResult reads the result bitmap back from FaceEditState and pushes a HistoryManager
 * snapshot, which undo and redo restore. First-time users go through a welcome dialog and a chain
 * of tutorial steps, each keyed by a request code.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selfix.FaceDetectEngine.FaceInfo;

import java.io.File;
import java.util.Collections;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import lib.log.Logger;
import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.Meri_Add_Wali_Class;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.SelfixApp;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.BitmapUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.HistoryManager;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.SdkVersion;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.adjust.AdjustmentController;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.app.onboarding.OnboardingListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.app.onboarding.WelcomeDialog;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.dialog.NoFaceDialog;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FooterMenu;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FooterMenuHelper;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.HistoryControls;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.HorizontalRecyclerView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.NonTouchableCoordinatorLayout;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.ProgressOverlay;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.TransparentCanvas;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.ImageViewCallbacks;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TouchImageView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.BadgeCallback;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.HistoryListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.AdjustItem;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.dialog2.NoMoreCreditsDialog;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.dialog2.PremiumDialog;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.dialog.share.ShareDialog;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ActivityUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.AppPrefs;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.StartupUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.TutorialHelper;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.TutorialItem;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ViewAnimator;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ViewUtils;

public class MainActivity extends BaseActivity implements BadgeCallback,
        FooterMenu.FooterListener, HistoryListener,
        NoMoreCreditsDialog.UpgradeListener, OnboardingListener {

    Meri_Add_Wali_Class meraAD;
    LinearLayout zoomShowcaseLayout;
    private ViewGroup footerLayout;
    private ImageView arrowLeft;
    private ImageView arrowRight;
    private FloatingActionButton saveButton;
    private FloatingActionButton backButton;
    private TranslateAnimation bottomToolbarAnimation;
    // UI Views
    private ImageViewCallbacks userPhotoCanvas;
    private FooterMenu iconAdapter;
    private HistoryControls historyControls;
    private FilterToolsBar filterToolsBar;

    /**
     * Bitmap shown on the canvas and the input to detection, adjustments, saving and history
     * snapshots. It is replaced only through setWorkingBitmap, which ignores null or recycled
     * bitmaps.
     */
    private Bitmap workingBitmap;
    /**
     * Bitmap swapped onto the canvas while the compare control is held (onRestoreTouch). It is set
     * from FaceEditState's original bitmap at load, after a crop, and on undo or redo.
     */
    private Bitmap compareBitmap;
    /**
     * Tool picked from the footer menu. While it is non-null, onItemClick ignores new picks. It
     * goes back to null in onActivityResult, in applyAdjustment, or when a landmark check fails.
     */
    private EditorTool currentTool;
    /**
     * True when the picked tool needs a detected face. The wait loop in onItemClick then shows the
     * no-face dialog instead of opening the tool when detection found nothing.
     */
    private boolean landmarkTool;
    // Properties
    protected HistoryManager historyManager;
    /**
     * Set in getInputBitmap from the USED_DEMO_PIC extra. It is passed on to the footer menu, the
     * tool, save and share screens, and filters.
     */
    private boolean isDemoPic;
    /**
     * Copied from AppPrefs at creation and cleared by handleShowcaseResult. While it is true, the
     * canvas ignores touch and only the magic tool can be picked.
     */
    private boolean firstEditImage;
    /**
     * While true, onBackPressed does nothing, so the welcome and tutorial flow cannot be left with
     * the back key.
     */
    private boolean showingTutorial;
    private boolean skipShowcase;
    /**
     * Gate against overlapping picks. onItemClick clears it, and paths that stay on this screen
     * set it back. Paths that start another activity leave it false until onResume sets it true
     * again.
     */
    private boolean actionEnabled;
    /**
     * True for 300 ms after a compare press. ACTION_UP waits for it to clear, so even a quick tap
     * shows the compare image for that long.
     */
    private boolean touchPending;
    private BaseLoaderCallback openCvCallback;
    /**
     * Limits the detection startup in onResume to the first resume of this activity.
     */
    private boolean firstResume;
    /**
     * Starts at 35, is updated by the main container's finger-size listener, and is passed to
     * ToolActivity as FINGERSIZE_KEY.
     */
    private float fingerSize = 35.0F;
    // Faces
    private FaceInfo[] faceData = new FaceInfo[10];
    HorizontalRecyclerView footerMenu;
    private PercentRelativeLayout bottomToolbarContainer;
    private int showcasePadding;
    WelcomeDialog welcomeDialog = null;

    /**
     * Resource URI string of the demo drawable. openFilters uses it as URI_PIC_PATH for art
     * filters when the launching intent carried no file path.
     */
    private String demoImageUri = null;
    /**
     * Picks, in onSaveClicked, between the share dialog and starting SaveActivity.
     */
    private boolean showShareDialog = true;
    private boolean imageShared = false;

    static {
        // Runs once when the class loads, before any layout is inflated, so views can load vector
        // drawables from resources through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private void showSecondShowcase() {
        // Converts the padding dimension from pixels back to density units. For example, 32 px at
        // density 2.0 gives 16, and half of that, 8, goes to the tutorial item.
        showcasePadding = (int) (getResources().getDimension(R.dimen.showcase_padding_regular) / getResources().getDisplayMetrics().density);
        View showCasedView = iconAdapter.getItemView(0);
        String title = getString(R.string.showcase_second_title);
        String text = getString(R.string.showcase_second_text);
        // Highlights the first footer item with request code 100. The result is handled in
        // onActivityResult, which clicks that item to continue the walkthrough.
        TutorialHelper.showTutorial(this, 100, 0, Collections.singletonList(new TutorialItem(showCasedView, title, text, showcasePadding / 2, false)), com.braunster.tutorialview.object.TutorialBuilder.InfoPosition.RIGHT);
    }

    private void showNavButtons() {
        saveButton.show();
        backButton.show();
    }

    private void showWelcomeDialog() {
        // Posted with no delay, so it runs after the current main-thread work, such as the rest of
        // onResume. It is dropped silently if by then the activity is finishing or destroyed, the
        // app is hidden, or the footer menu reports busy.
        new Handler().postDelayed(() -> {
            // isDestroyed exists only from API 17, so older devices check isFinishing alone.
            if (isFinishing() || SdkVersion.isApi17OrLater() && isDestroyed()) {
                return;
            }
            if (!SelfixApp.getVisibilityTracker().isAppVisible()) {
                return;
            }
            if (iconAdapter != null && iconAdapter.isBusy()) {
                return;
            }
            try {
                welcomeDialog = new WelcomeDialog(this);
                purchaseListener = new MainPurchaseListener(this);
                welcomeDialog.setListener(new MainOnboardingListener(this));
                welcomeDialog.show();
            } catch (Exception e) {
                Logger.error(e);
                Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }

    private void checkAndShowShowcase(final int step) {
        // When the tutorial was marked skipped, the chain ends at once as if finished, which still
        // shows the try-now dialog in handleShowcaseResult.
        if (FaceEditState.getInstance().skipTutorial) {
            Logger.warn("checkAndShowShowcase MAIN_ACTIVITY stop");
            handleShowcaseResult(RESULT_OK);
        } else
            if (AppPrefs.isFirstEditImage(this) && FaceEditState.getInstance().getFaceCount() >= 1) {
            final int showcasePadding = (int) (getResources().getDimension(R.dimen.showcase_padding_regular) / getResources().getDisplayMetrics().density);
            // The step is shown 200 ms later on the main thread, and dropped if by then the
            // activity is finishing or the app is no longer visible.
            new Handler().postDelayed(() -> {
                if (isFinishing() || SdkVersion.isApi17OrLater() && isDestroyed()) {
                    return;
                }
                if (!SelfixApp.getVisibilityTracker().isAppVisible()) {
                    return;
                }
                String title = "";
                String text = "";
                int requestCode = 103;
                View showCasedView = historyControls.getUndoButton();
                // Step 0 points at undo with request code 103, step 1 at redo with code 104, and
                // step 3 at the save button with code 106. Any other step keeps the defaults
                // above: the undo button, empty texts and code 103.
                switch (step) {
                    case 0:
                        showCasedView = historyControls.getUndoButton();
                        title = getString(R.string.showcase_backward_title);
                        text = getString(R.string.showcase_backward_text);
                        requestCode = 103;
                        break;
                    case 1:
                        showCasedView = historyControls.getRedoButton();
                        title = getString(R.string.showcase_forward_title);
                        text = getString(R.string.showcase_forward_text);
                        requestCode = 104;
                        break;
                    case 3:
                        showCasedView = saveButton;
                        title = getString(R.string.showcase_finish_title);
                        text = getString(R.string.showcase_finish_text);
                        requestCode = 106;
                        break;
                    default:
                        break;
                }
                // setShowNext adds a next control. The step's result comes back through
                // onActivityResult under the request code chosen above.
                TutorialItem showcaseItem = new TutorialItem(showCasedView, title, text, showcasePadding, false);
                showcaseItem.setShowNext(true);
                TutorialHelper.showTutorial(this, requestCode, 0, Collections.singletonList(showcaseItem), com.braunster.tutorialview.object.TutorialBuilder.InfoPosition.LEFT);
            }, 200);
        }
    }

    private void handleShowcaseResult(final int resultCode) {
        // Ends the tutorial both in the stored preference and in memory, so later resumes and
        // picks behave as a normal edit.
        Logger.debug("resultCode %s (RESULT_OK == %s)", resultCode, RESULT_OK);
        AppPrefs.setFirstEditImage(this, false);
        firstEditImage = false;
        showingTutorial = false;
        FaceEditState.getInstance().skipTutorial = false;
        // Only a finished tutorial leads to the try-now dialog. A welcome dismissed with no face
        // passes RESULT_CANCELED and skips it.
        if (resultCode == RESULT_OK) {
            ActivityUtils.logTutorialFinished(this);
            try {
                PremiumDialog premiumDialog = new PremiumDialog(MainActivity.this,
                        R.layout.dialog_try_now);
                // Tapping the dialog's action goes to StartActivity as after a saved image, which
                // recycles this screen's bitmaps and clears the task.
                premiumDialog.setClickListener(v -> goToStart(true));
                premiumDialog.show();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    private void hideNavButtons() {
        saveButton.hide();
        backButton.hide();
    }

    // Shows the adjustment footer with its cancel and done actions
    private void setupFooter() {
        // Lifts the toolbar by 6.25 percent of the parent so the footer fits below it.
        // hideFilterPanel sets this margin back to zero.
        bottomToolbarContainer.setLayoutParams(ViewUtils.withBottomMarginPercent(6.25F, bottomToolbarContainer));
        footerLayout = (ViewGroup) findViewById(R.id.footer_v_x_main_activity);
        footerLayout.setVisibility(View.VISIBLE);
        iconAdapter.selectCategory(5);
        iconAdapter.refresh();
        ((ImageButton) footerLayout.findViewById(R.id.footer_ib_cancel)).setOnClickListener(v -> {
            showNavButtons();
            hideFilterPanel();
            ((ImageView) userPhotoCanvas).setColorFilter(null);
            setWorkingBitmap(FaceEditState.getInstance().getResultBitmap());
            userPhotoCanvas.setImageBitmap(workingBitmap);
            userPhotoCanvas.refresh();
            AdjustmentController.resetValues();
        });
        ((ImageButton) footerLayout.findViewById(R.id.footer_ib_done)).setOnClickListener(v -> {
            showNavButtons();
            hideFilterPanel();
            // The filter must be read before it is cleared a few lines below. In the other order,
            // a null filter would be baked into the result.
            ColorFilter currentColorFilter = ((ImageView) userPhotoCanvas).getColorFilter();
            FaceEditState.getInstance().setResultBitmap(
                    BitmapUtils.applyColorFilter(workingBitmap, currentColorFilter));
            ((ImageView) userPhotoCanvas).setColorFilter(null);
            setWorkingBitmap(FaceEditState.getInstance().getResultBitmap());
            userPhotoCanvas.setImageBitmap(workingBitmap);
            userPhotoCanvas.refresh();
            pushHistory();
            AdjustmentController.resetValues();
        });
    }

    /**
     * Runs on a background thread started by onResume. It converts the working bitmap to a
     * three-channel RGB Mat, because the detector takes the native address of such a Mat.
     */
    private void initFaceDetection() {
        try {
            Bitmap bmpInput = workingBitmap;

            // OpenCV image
            final Mat imageRGBMat = new Mat(bmpInput.getHeight(), bmpInput.getWidth(),
                    org.opencv.core.CvType.CV_8UC4);
            // The false flag asks OpenCV not to unpremultiply the alpha. Alpha is dropped anyway
            // by the RGBA to RGB conversion that follows.
            Utils.bitmapToMat(bmpInput, imageRGBMat, false);

            final Mat strippedMat = new Mat(bmpInput.getHeight(),
                    bmpInput.getWidth(), org.opencv.core.CvType.CV_8UC3);
            Imgproc.cvtColor(imageRGBMat, strippedMat, Imgproc.COLOR_RGBA2RGB);

            // Release the source image material
            imageRGBMat.release();

            // Each slot gets a new, reset FaceInfo, so results from an earlier image cannot leak
            // into this run.
            for (int faceIndex = 0; faceIndex < 10; ++faceIndex) {
                faceData[faceIndex] = new FaceInfo();
                faceData[faceIndex].reset();
            }

            // Detection assumes an upright, unflipped image. These values are later stored with
            // each history entry and passed to the landmark detector.
            FaceEditState.getInstance().rotation = 0;
            FaceEditState.getInstance().flipped = false;

            if (!strippedMat.empty()) {

                // The detector fills faceData and returns the face count. A count of zero leaves
                // the selected face at -1.
                int faceCount = SelfixApp.getFaceDetector(this).detect(
                        strippedMat.getNativeObjAddr(), faceData);
                FaceEditState.getInstance().setFaces(faceData, faceCount);

                // Select the first detected face
                FaceEditState.getInstance().setSelectedFace(0);
                if (faceCount >= 1) {
                    FaceEditState.getInstance().setSelectedFace(0);
                } else {
                    FaceEditState.getInstance().setSelectedFace(-1);
                }
                strippedMat.release();
            }

            // Detection is marked done whether or not a face was found, and even when the Mat was
            // empty.
            FaceEditState.getInstance().setFacesDetected(true);

            // Asks for a garbage collection from the main thread once the large conversion buffers
            // are no longer referenced.
            runOnUiThread(System::gc);

            // The footer is reset to category 0 on the main thread because it touches views. A
            // failure there is only logged.
            runOnUiThread(() -> {
                try {
                    iconAdapter.selectCategory(0);
                } catch (Exception e1) {
                    Logger.error(e1);
                }
            });

        } catch (NullPointerException | OutOfMemoryError e) {
            runOnUiThread(() -> {
                Toast.makeText(MainActivity.this, "Low Memory", Toast.LENGTH_SHORT).show();
                finish();
            });
        }
    }

    private void applyFaceUpdate() {
        // With no detected face there is nothing to place landmarks on, so it returns before any
        // conversion work.
        if (FaceEditState.getInstance().getFaceCount() <= 0) {
            return;
        }

        try {
            Bitmap bmpInput = workingBitmap;

            // OpenCV image
            final Mat imageRGBMat = new Mat(bmpInput.getHeight(), bmpInput.getWidth(),
                    org.opencv.core.CvType.CV_8UC4);
            Utils.bitmapToMat(bmpInput, imageRGBMat, false);

            final Mat strippedMat = new Mat(bmpInput.getHeight(),
                    bmpInput.getWidth(), org.opencv.core.CvType.CV_8UC3);
            Imgproc.cvtColor(imageRGBMat, strippedMat, Imgproc.COLOR_RGBA2RGB);

            // Release the source image material
            imageRGBMat.release();

            // Only the selected face is passed, wrapped in a one-element array with count 1,
            // together with the current rotation and flip.
            FaceInfo[] updatedFaceData = {FaceEditState.getInstance().getSelectedFace()};
            if (!strippedMat.empty()) {

                SelfixApp.getLandmarkDetector().detect(strippedMat.getNativeObjAddr(),
                        updatedFaceData, 1, FaceEditState.getInstance().rotation,
                        FaceEditState.getInstance().flipped);
                strippedMat.release();
            }

            // Marked ready even when the Mat was empty and the detector did not run.
            FaceEditState.getInstance().setLandmarksReady(true);

        } catch (NullPointerException | OutOfMemoryError e) {
            runOnUiThread(MainActivity.this::finish);
            Logger.error(e);
            Logger.warn("EXCEPTION in makeup_init");
        }
    }

    @Override
    public void onUpgrade() {
        PremiumDialog premiumDialog = new PremiumDialog(MainActivity.this, R.layout.screen_purchase_screen_first, true);
        purchaseListener = sku -> {
            premiumDialog.dismiss();
            final View firstFilter = footerMenu.getChildAt(0);
            if (firstFilter != null) {
                firstFilter.performClick();
            }
            Logger.debug("onUserIsPremium! CustomDialog from MainActivity no more credits - magic!");
        };
        premiumDialog.show();
    }

    @Override
    public void onArtbot() {
        // Type 44 makes openForType start FiltersActivity in art-filter mode.
        openForType(44);
    }

    /**
     * Sources are tried in this order: an image shared with ACTION_SEND; then the demo drawable
     * when USED_DEMO_PIC is true; then the file path in URI_PIC_PATH. With no shared image and no
     * extras, null is returned and onCreate finishes.
     */
    public Bitmap getInputBitmap() {
        Intent intent = getIntent();

        Logger.debug("getBitmapFromPreviousActivity intent %s", intent);

        Bitmap bitmap = getBitmapFromIntent(intent);
        if (bitmap != null) {
            return bitmap;
        } else {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                boolean usedDemoPic = b.getBoolean("USED_DEMO_PIC");

                if (usedDemoPic) {
                    isDemoPic = true;
                    int iDrawableId = b.getInt("DEMO_PIC_RES", R.drawable.noimage);
                    if (iDrawableId == -1) {
                        return null;
                    }
                    Uri imageUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName()
                            + "/" + iDrawableId);

                    demoImageUri = imageUri.toString();

                    Logger.debug("USED_DEMO_PIC imageUri %s", demoImageUri);

                    return BitmapUtils.decodeUri(this, imageUri);
                } else {
                    isDemoPic = false;
                    try {
                        // A missing path makes new File(null) throw NullPointerException. The
                        // catch then shows a toast, finishes the activity and falls through to
                        // return null.
                        String imagePath = b.getString("URI_PIC_PATH");
                        Logger.debug("imagePath: %s \n image file size: %s KB",
                                imagePath, new File(imagePath).length() / 1024);
                        return BitmapUtils.decodeFile(this, imagePath);
                    } catch (NullPointerException e) {
                        Logger.error(e);

                        Toast.makeText(this,
                                "Image Load Failed...", Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    }
                }
            }
        }

        return null;
    }

    void openCropActivity() {
        // Nav buttons are hidden while the child screen is open, and onActivityResult shows them
        // again. Transitions are disabled on both the intent and the pending transition.
        hideNavButtons();

        Intent intent = new Intent(MainActivity.this, CropActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 302);
        overridePendingTransition(0, 0);
    }

    void openToolActivity() {
        hideNavButtons();

        Intent intent = new Intent(MainActivity.this, ToolActivity.class);
        // The tool, the finger size and the demo flag go to ToolActivity. The result comes back
        // under request code 300.
        intent.putExtra("TOOL_KEY", currentTool);
        intent.putExtra("FINGERSIZE_KEY", fingerSize);
        intent.putExtra("DEMO_PIC_RES", isDemoPic);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 300);
        overridePendingTransition(0, 0);
    }

    void initViews() {
        // Brought to the front so this layout draws above its siblings.
        zoomShowcaseLayout = (LinearLayout) findViewById(R.id.zoom_showcase_layout);
        zoomShowcaseLayout.bringToFront();

        // The history manager is created first because HistoryControls takes it, and
        // FilterToolsBar and the canvas are then built on those controls.
        historyManager = new HistoryManager();

        // HISTORY
        historyControls = new HistoryControls(this, this,
                historyManager, findViewById(R.id.control_bar), null);

        // FILTER TOOLSBAR
        filterToolsBar = new FilterToolsBar(getBaseContext(),
                (ViewGroup) findViewById(R.id.filter_tools),
                (TransparentCanvas) findViewById(R.id.tools_ui),
                historyControls);

        // Initialize GPUImage to check OpenGL ES 2.0 support
        try {
            // The instance itself is discarded; only the IllegalStateException matters. The editor
            // continues after the toast either way.
            new GPUImage(getBaseContext());
        } catch (IllegalStateException e) {
            Toast.makeText(this, "OpenGL ES 2.0 is not supported on this phone.", Toast.LENGTH_LONG).show();
            Logger.error(e);
        }

        // User canvas with filter preview support
        this.userPhotoCanvas = (TouchImageView) findViewById(R.id.user_photo_canvas);
        this.userPhotoCanvas.setFilterToolsBar(filterToolsBar);
        ((NonTouchableCoordinatorLayout) findViewById(R.id.mainContainer)).setOnFingerSizeCaughtListener(fingerSize -> this.fingerSize = fingerSize);

        // Footer menu
        footerMenu = (HorizontalRecyclerView) findViewById(R.id.footer_menu);
        arrowLeft = (ImageView) findViewById(R.id.iv_arrow_left);
        arrowRight = (ImageView) findViewById(R.id.iv_arrow_right);
        // The footer adapter is built in a post, so it runs on a later main-thread pass after the
        // view is attached. Until then iconAdapter is null, which is why callers check it or catch
        // errors.
        footerMenu.post(() -> {
            iconAdapter = new FooterMenu(getBaseContext(), getWindowManager(), MainActivity.this,
                    footerMenu, arrowLeft, arrowRight, isDemoPic);
            iconAdapter.setListener(MainActivity.this);
            iconAdapter.selectCategory(0);
            new FooterMenuHelper(iconAdapter);
        });

        backButton = (FloatingActionButton) findViewById(R.id.btnBack);
        backButton.setOnClickListener(v -> {
            // disableBriefly keeps a double tap from running the back action twice.
            ViewUtils.disableBriefly(backButton);
            onBackClicked(v);
        });

        backButton.setOnLongClickListener(v -> {
            ViewUtils.showCustomToast(v, getString(R.string.back), MainActivity.this);
            return true;
        });

        saveButton = (FloatingActionButton) findViewById(R.id.btnSave);
        saveButton.setOnLongClickListener(v -> {
            ViewUtils.showCustomToast(v, getString(R.string.save), MainActivity.this);
            return true;
        });

        saveButton.setOnClickListener(new MainClickListener(MainActivity.this));
        bottomToolbarContainer = (PercentRelativeLayout) findViewById(R.id.bottom_toolbar_container);
    }

    public void onSaveClicked(View v) {
        // Disabled briefly against double taps. The thread only posts back to the main thread, so
        // the dialog or activity is created there.
        ViewUtils.disableBriefly(saveButton);
        ActivityUtils.logSaveClicked(this);

        new Thread(() -> runOnUiThread(() -> {
            if (showShareDialog) {
                ShareDialog shareDialog = new ShareDialog(MainActivity.this, isDemoPic);
                // After a share-dialog save, adjustment values are reset and StartActivity opens
                // with USER_SAVED_IMAGE set.
                shareDialog.setCallback(() -> {
                    try {
                        AdjustmentController.resetValues();

                        Intent intent = new Intent(MainActivity.this,
                                StartActivity.class);
                        intent.putExtra("USER_SAVED_IMAGE", true);
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                });
                shareDialog.show();
            } else {
                Intent intent = new Intent(MainActivity.this,
                        SaveActivity.class);
                // Otherwise SaveActivity opens with the demo flag, and its result only gets logged
                // under request code 303.
                intent.putExtra("DEMO_PIC_RES", isDemoPic);
                startActivityForResult(intent, 303);
            }
        })).start();
    }

    public void openForType(final int type) {
        // The bottom toolbar gets a hide animation. The requested screen opens from the view
        // animator's end action, not straight away.
        bottomToolbarAnimation = ViewAnimator.createHideAnimation(bottomToolbarContainer);
        bottomToolbarContainer.setAnimation(bottomToolbarAnimation);
        bottomToolbarContainer
                .animate()
                .withEndAction(() -> runOnUiThread(() -> {
                    Logger.debug("prlBottomToolbarContainer type %s",
                            type);

                    // Type 2 opens the picked tool, 3 the crop screen, 4 the filters, and 44 the
                    // filters in art mode. Any other value only hides the toolbar.
                    switch (type) {
                        case 2:
                            try {
                                openToolActivity();
                            } catch (Exception e) {
                                Logger.error(e);
                            }
                            break;
                        case 3:
                            openCropActivity();
                            break;
                        case 4:
                            openFilters(false);
                            break;
                        case 44:
                            Logger.debug("TYPE_ARTBOT_FILTERS_ACTIVITY %s",
                                    type);
                            openFilters(true);
                            break;
                        default:
                            break;
                    }
                }))
                .start();
    }

    @Override
    public void onBackward() {
        ActivityUtils.logUndo(this);
        // undo returns the entry to restore. Null means no earlier state, so the image stays and a
        // toast says so.
        HistoryManager.HistoryEntry entry = historyManager.undo();
        if (entry != null) {
            applyHistoryEntry(entry);
        } else {
            Toast.makeText(this, "Original Image", Toast.LENGTH_SHORT).show();
            Logger.debug("Original Image");
        }
    }

    @Override
    public void onImageFilter() {
        // Ignored while another pick is being handled. During the first edit of an image with a
        // face, the tutorial keeps the filters closed.
        if (!actionEnabled) {
            return;
        }

        if (FaceEditState.getInstance().getFaceCount() >= 1
                && AppPrefs.isFirstEditImage(this)) {
            return;
        }

        // A zoom scale of -1 with a center of (-1, -1) clears any zoom, so the filters start from
        // the full image.
        FaceEditState.getInstance().zoomScale = -1.0f;
        FaceEditState.getInstance().zoomCenter.set(-1, -1);
        ((TouchImageView) userPhotoCanvas).zoomApplied = false;
        userPhotoCanvas.refresh();

        // Left false here. onResume sets it true again when the filters screen returns.
        actionEnabled = false;
        ActivityUtils.logFiltersClicked(this);

        openForType(4);
    }

    public void recycleBitmaps() {
        // Frees the preview and temp bitmaps held in FaceEditState, then this screen's compare and
        // working bitmaps, checking each for an earlier recycle.
        if (FaceEditState.getInstance().previewBitmap != null) {
            FaceEditState.getInstance().previewBitmap.recycle();
            FaceEditState.getInstance().previewBitmap = null;
        }
        if (FaceEditState.getInstance().tempBitmap != null) {
            FaceEditState.getInstance().tempBitmap.recycle();
            FaceEditState.getInstance().tempBitmap = null;
        }

        if (compareBitmap != null) {
            if (!compareBitmap.isRecycled()) {
                compareBitmap.recycle();
            }
            compareBitmap = null;
        }

        if (workingBitmap != null) {
            if (!workingBitmap.isRecycled()) {
                workingBitmap.recycle();
            }
            workingBitmap = null;
        }

        // Clears the uploaded id, the history and the face data, and resets the counts to -1, so
        // the next image starts from a blank editing state.
        FaceEditState.getInstance().setUploadedImageId("");

        historyManager.clear();

        this.imageShared = false;
        FaceEditState.getInstance().setFacesDetected(false);
        FaceEditState.getInstance().setLandmarksReady(false);
        FaceEditState.getInstance().setFaceCount(-1);
        FaceEditState.getInstance().setLipGap(-1);

        AdjustmentController.resetValues();
    }

    public void onPremiumClicked() {
        showPremiumScreen();
    }

    public boolean pushHistory() {
        boolean res = false;

        // A snapshot is taken only when both bitmaps exist and are not recycled. Otherwise nothing
        // is stored and false is returned.
        if (workingBitmap != null && !workingBitmap.isRecycled()
                && compareBitmap != null && !compareBitmap.isRecycled()) {
            try {
                int faceCount = FaceEditState.getInstance().getFaceCount();
                int selectedFaceIndex = FaceEditState
                        .getInstance().getSelectedIndex();
                int rotation = FaceEditState.getInstance().rotation;
                boolean flipped = FaceEditState.getInstance().flipped;
                // Stores new mutable copies of both bitmaps, so recycling or changing the working
                // bitmap later cannot touch the entry. The faces, count, selected index, rotation
                // and flip are stored with them.
                res = historyManager
                        .add(workingBitmap.copy(workingBitmap.getConfig(),
                                        true),
                                compareBitmap.copy(compareBitmap
                                        .getConfig(), true),
                                FaceEditState.getInstance()
                                        .getFaces(), faceCount, selectedFaceIndex,
                                rotation, flipped, null, null);
            } catch (OutOfMemoryError | IllegalStateException e) {
                System.gc();
                Logger.errorWithMessage(e, "mHistory.addElement");
            }

            if (historyControls != null) {
                // The buttons are refreshed only from the second entry on. The first snapshot,
                // pushed after detection, is the starting state. The refresh is posted because
                // this can run on the detection thread.
                if (historyManager.size() > 1) {
                    runOnUiThread(() -> {
                        historyControls.refreshUndoButton();
                        historyControls.refreshRedoButton();
                        historyControls.refreshFaceButton();
                    });
                }
            }
        }

        return res;
    }

    public void openFaceSelect() {
        // Clears zoom before the face chooser opens. The chosen face comes back under request code
        // 304, and its landmarks are then computed.
        FaceEditState.getInstance().zoomScale = -1.0f;
        FaceEditState.getInstance().zoomCenter.set(-1, -1);
        ((TouchImageView) userPhotoCanvas).zoomApplied = false;
        userPhotoCanvas.refresh();

        Intent intent = new Intent(MainActivity.this,
                FaceSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 304);
        overridePendingTransition(0, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.debug("MainActivity onActivityResult_requestCode %s",
                requestCode);
        Logger.debug("MainActivity onActivityResult_resultCode %s, intent %s",
                resultCode, data);

        // Every child screen hides the nav buttons, so they are shown again for any result.
        showNavButtons();

        // The footer menu is reloaded when a child marked the state dirty or no face is known, and
        // the dirty flag is cleared so this happens once.
        if (FaceEditState.getInstance().isDirty
                || FaceEditState.getInstance().getFaceCount() <= 0) {
            if (iconAdapter != null) {
                iconAdapter.reload();
            }

            if (FaceEditState.getInstance().isDirty) {
                FaceEditState.getInstance().isDirty = false;
            }
        }

        System.gc();

        switch (requestCode) {
            case 300:
                Logger.debug("requestCode %s", "TOOL_ACTIVITY_REQUEST");
                // Tool result: a new result bitmap in FaceEditState becomes the working image, is
                // pushed to history, and starts tutorial step 0 (which does nothing outside the
                // first edit).
                showBottomToolbar();

                if (resultCode == RESULT_OK) {
                    Bitmap bmpResult = FaceEditState.getInstance().getResultBitmap();
                    if (bmpResult != null) {
                        setWorkingBitmap(bmpResult);
                        userPhotoCanvas.setImageBitmap(workingBitmap);
                        pushHistory();
                        checkAndShowShowcase(0);
                    }
                }

                currentTool = null;
                FaceEditState.getInstance().zoomScale = -1;
                FaceEditState.getInstance().zoomCenter.set(-1, -1);
                ((TouchImageView) userPhotoCanvas).zoomApplied = false;

                // Revert the view back to how it was
                try {
                    final Pair<Float, PointF> viewDetails = FaceEditState
                            .getInstance().lastZoomDetails;
                    final float scaleRevert = viewDetails.first;
                    final PointF centerRevert = viewDetails.second;

                    FaceEditState.getInstance().zoomScale = scaleRevert;
                    FaceEditState.getInstance().zoomCenter.set(centerRevert);

                    Logger.debug("post: revert to user zoom scale: lastZoomDetails %s",
                            viewDetails);
                } catch (Exception e) {
                    Logger.error(e);
                }

                userPhotoCanvas.refresh();

                // If the tutorial was skipped while the tool was open, it is closed here as
                // finished.
                if (FaceEditState.getInstance().skipTutorial) {
                    if (AppPrefs.isFirstEditImage(this)) {
                        handleShowcaseResult(RESULT_OK);
                    }
                }
                break;
            case 302:
                Logger.debug("requestCode %s", "CROP_ACTIVITY_REQUEST");

                currentTool = null;
                showBottomToolbar();

                // Crop result: the working bitmap and the compare bitmap are both replaced, using
                // the original bitmap that CropActivity left in FaceEditState, then a snapshot is
                // pushed.
                if (resultCode == RESULT_OK) {
                    Bitmap bmpResult = FaceEditState.getInstance().getResultBitmap();
                    Bitmap resultBmpOriginal = FaceEditState.getInstance()
                            .getOriginalBitmap();
                    if (bmpResult != null && resultBmpOriginal != null) {
                        setWorkingBitmap(bmpResult);
                        setCompareBitmap(resultBmpOriginal);
                        userPhotoCanvas.setImageBitmap(workingBitmap);
                        pushHistory();
                    }
                }
                FaceEditState.getInstance().zoomScale = -1.0f;
                FaceEditState.getInstance().zoomCenter.set(-1, -1);
                ((TouchImageView) userPhotoCanvas).zoomApplied = false;
                userPhotoCanvas.refresh();
                break;
            case 301:
                Logger.debug("requestCode %s", "FILTERS_ACTIVITY_REQUEST");
                currentTool = null;
                showBottomToolbar();

                // Filters result: only the working bitmap changes. The compare bitmap stays as it
                // was.
                if (resultCode == RESULT_OK) {
                    Bitmap bmpResult = FaceEditState.getInstance().getResultBitmap();
                    if (bmpResult != null) {
                        setWorkingBitmap(bmpResult);
                        userPhotoCanvas.setImageBitmap(workingBitmap);
                        pushHistory();
                    }
                }
                FaceEditState.getInstance().zoomScale = -1.0f;
                FaceEditState.getInstance().zoomCenter.set(-1, -1);
                ((TouchImageView) userPhotoCanvas).zoomApplied = false;
                userPhotoCanvas.refresh();
                break;
            case 303:
                Logger.debug("requestCode %s", "SAVE_ACTIVITY_REQUEST");
                break;
            case 350:
                Logger.debug("requestCode %s intent data %s",
                        "SHARE_IMAGE_REQUEST", data);
                break;
            case 5:
                Logger.debug("requestCode %s", "Constants.TYPE_PREMIUM_ACTIVITY");

                // Premium result: only a real purchase that is not a single save reloads the menu
                // and clicks its first item.
                if (resultCode == RESULT_OK) {
                    boolean saveOnce = data.getBooleanExtra("save_once", false);
                    boolean wasPurchased = data.getBooleanExtra("purchased", false);

                    if (!saveOnce && wasPurchased) {
                        iconAdapter.reload();
                        View view = footerMenu.getChildAt(0);
                        if (view != null) {
                            view.performClick();
                        }
                    }
                }
                break;
            case 304:
                Logger.debug("requestCode %s",
                        "FACE_SELECT_ACTIVITY_REQUEST");
                // Runs landmark detection for the face just chosen, then refreshes the face button
                // to match.
                applyFaceUpdate();
                historyControls.refreshFaceButton();
                break;
            case 100: {
                Logger.debug("requestCode %s", "ShowCaseUtils.FILTER_REQUEST_CODE");
                Logger.debug("GlobalObject.getInstance().g_skipTutorial %s",
                        FaceEditState.getInstance().skipTutorial);

                // First tutorial step: when finished, the first footer item is clicked, unless the
                // tutorial was skipped in the meantime.
                if (resultCode == RESULT_OK) {
                    if (FaceEditState.getInstance().skipTutorial) {
                        handleShowcaseResult(RESULT_OK);
                    } else {
                        ActivityUtils.logShowcaseFilter(this);
                        View view = footerMenu.getChildAt(0);
                        if (view != null) {
                            view.performClick();
                        }
                    }
                }

            }
            break;
            case 103: {
                Logger.debug("requestCode %s", "ShowCaseUtils.BACKWARD_REQUEST_CODE");
                // Undo step: the undo button is clicked for the user and the redo step follows.
                // Cancelling stops the chain here.
                if (resultCode == RESULT_OK) {
                    ActivityUtils.logShowcaseBackward(this);
                    historyControls.getUndoButton().performClick();
                    checkAndShowShowcase(1);
                }

            }
            break;
            case 104: {
                Logger.debug("requestCode %s", "ShowCaseUtils.FORWARD_REQUEST_CODE");
                // Redo step: the redo button is clicked and the chain jumps to step 3, the save
                // button.
                if (resultCode == RESULT_OK) {
                    ActivityUtils.logShowcaseForward(this);
                    historyControls.getRedoButton().performClick();
                    checkAndShowShowcase(3);
                }

            }
            break;
            case 106: {
                Logger.debug("requestCode %s", "ShowCaseUtils.FINISH_REQUEST_CODE");
                // The save step ends the tutorial as finished, whatever its result code.
                handleShowcaseResult(RESULT_OK);
            }
            break;
            case 9999:
                if (resultCode == RESULT_OK) {
                    Logger.debug("requestCode %s", "REQUEST_CODE_MATISSE");
                }
                break;
            default:
                break;
        }
    }

    public void onBackClicked(View v) {
        // Logged first, then handled like the system back key.
        ActivityUtils.logBackClicked(this);

        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The tutorial keeps the user on this screen. When the state is locked or exactly zero
        // faces were found, leaving is confirmed by dialog. Otherwise a toast is shown and the
        // screen stays.
        if (showingTutorial) {
            Logger.debug("m_bShowingTutorial - no exit");
            return;
        } else if (FaceEditState.getInstance().isLocked()
                || FaceEditState.getInstance().getFaceCount() == 0) {
            showLeaveDialog();
        } else {
            Toast.makeText(this, R.string.alert_leave, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout, then the views, then the input bitmap, then FaceEditState.
        // The canvas and the OpenCV start come last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_gui);
        meraAD=new Meri_Add_Wali_Class(this);
        Logger.debug("MainActivity onCreate");

        this.currentTool = null;
        this.showingTutorial = false;
        this.skipShowcase = false;
        this.firstEditImage = AppPrefs.isFirstEditImage(this);

        this.isDemoPic = false;

        // Marks the editor as active and not ready, clears zoom, and marks faces as not detected,
        // so onResume starts a fresh detection.
        FaceEditState.getInstance().editorActive = true;
        FaceEditState.getInstance().zoomCenter = new PointF(
                -1, -1);
        FaceEditState.getInstance().zoomScale = -1;
        FaceEditState.getInstance().editorReady = false;
        FaceEditState.getInstance().setFacesDetected(false);
        this.firstResume = true;

        this.initViews();
        this.touchPending = false;


        this.openCvCallback = new BaseLoaderCallback(this) {
            @Override
            public void onManagerConnected(int status) {
                switch (status) {
                    case LoaderCallbackInterface.SUCCESS:
                        Logger.info("OpenCV loaded successfully");
                        break;
                    default:
                        super.onManagerConnected(status);
                        break;
                }
            }
        };

        // With no input, getWidth throws. The catch only logs, and the null check below then
        // finishes the activity.
        Bitmap input = getInputBitmap();
        try {
            int bitmapWidth = input.getWidth();
            int bitmapHeight = input.getHeight();
            // The input goes through BitmapUtils.scaleDown with 1500, and sizes before and after
            // are logged.
            input = BitmapUtils.scaleDown(input, 1500);
            int scaledBitmapWidth = input.getWidth();
            int scaledBitmapHeight = input.getHeight();

            Logger.debug("bitmapWidth %s, bitmapHeight %s", bitmapWidth, bitmapHeight);
            Logger.debug("scaledBitmapWidth %s, scaledBitmapHeight %s", scaledBitmapWidth, scaledBitmapHeight);
        }catch(Exception e){
            Logger.error(e);
        }

        if (input == null) {
            finish();
            return;
        }

        // The same loaded bitmap is stored as result, original and source image. The working and
        // compare fields then read it back from FaceEditState.
        FaceEditState.getInstance().setResultBitmap(input);
        FaceEditState.getInstance().setOriginalBitmap(input);
        FaceEditState.getInstance().setSourceImage(input);
        setWorkingBitmap(FaceEditState.getInstance().getResultBitmap());
        setCompareBitmap(FaceEditState.getInstance().getOriginalBitmap());

        if (!input.isRecycled()) {
            input.recycle();
        }

        userPhotoCanvas.setImageBitmap(workingBitmap);
        userPhotoCanvas.refresh();
        FaceEditState.getInstance().flags = new boolean[7];

        // initDebug tries the OpenCV library packaged with the app. When it is missing, loading
        // goes through the OpenCV Manager and reports to the callback.
        if (!OpenCVLoader.initDebug()) {
            Logger.debug("Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync("", this, this.openCvCallback);
        } else {
            Logger.debug("OpenCV library found inside package. Using it!");
            this.openCvCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the FaceEditState tracker and clears the shared state before the activity is torn
        // down, so the next editor starts empty.
        if (FaceEditState.getInstance().tracker != null) {
            FaceEditState.getInstance().tracker.stop();
        }

        FaceEditState.getInstance().clear();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("MainActivity -> onResume. start");

        ((TouchImageView) userPhotoCanvas).setEnabled(
                !this.firstEditImage);

        // Re-enabled on every resume, which releases picks that launched another screen.
        this.actionEnabled = true;
        // The detection setup runs once, on the first resume, and only if detection has not
        // already finished.
        if (!FaceEditState.getInstance().isFaceDetectionDone() && this.firstResume) {
            this.firstResume = false;

            if (this.firstEditImage && !this.showingTutorial) {
                // The welcome dialog is posted, not shown at once, so showingTutorial is already
                // true when it appears.
                showWelcomeDialog();
                this.showingTutorial = true;
            }

            if (!this.firstEditImage) {
                ((TouchImageView) userPhotoCanvas).post(() -> {
                    int canvasCenterY = ((TouchImageView) userPhotoCanvas).getHeight() / 2;
                    FaceEditState.getInstance().setCanvasCenterY(canvasCenterY);
                    Logger.debug("!m_bFirstEditImage post userPhotoCanvas height/2 %s", canvasCenterY);
                    FaceEditState.getInstance().progressOverlay = new ProgressOverlay(MainActivity.this);
                    FaceEditState.getInstance().progressOverlay.showProgress(false);
                });
            }

            // Background work: with one face its landmarks are found here; with several the
            // chooser opens; with none the no-face dialog appears. In each case a base history
            // snapshot follows.
            new Thread(() -> {
                ActivityUtils.logFaceDetectionStarted(MainActivity.this);

                initFaceDetection();

                int nFace = FaceEditState.getInstance().getFaceCount();
                if (nFace == 1) {
                    applyFaceUpdate();
                } else if (nFace > 1) {
                    runOnUiThread(() -> {
                        openFaceSelect();

                        ActivityUtils.logMultipleFaces(MainActivity.this);
                    });
                } else {
                    Logger.debug("showNoFaceDetectedDialog1");
                    runOnUiThread(() ->  NoFaceDialog.show(MainActivity.this, dialog -> applyImmersiveMode()));
                }

                pushHistory();

                if (!MainActivity.this.firstEditImage) {
                    runOnUiThread(() -> {
                        // The overlay shown for a normal edit is hidden from the main thread once
                        // detection and the snapshot are done.
                        if (!isFinishing() && FaceEditState.getInstance().progressOverlay != null) {
                            FaceEditState.getInstance().progressOverlay.hideProgress();
                            FaceEditState.getInstance().progressOverlay = null;
                        }
                    });
                }
            }).start();
        }

        Logger.debug("MainActivity -> onResume. end");
    }

    public void onSaveLocallyClicked(View v) {

        // Marks the image as saved in FaceEditState and writes the current working bitmap to the
        // gallery.
        FaceEditState.getInstance().isSaved = true;
        BitmapUtils.saveToGallery(this, workingBitmap);
    }

    public void showCollectingConsent() {
        try {
            // Consent dialogs appear only when the beta_flavor string equals "prod" in any letter
            // case and the stored consent flag is off.
            if ("prod".equalsIgnoreCase(getString(R.string.beta_flavor))
                    && !AppPrefs.isAppseeEnabled(this)) {

                StartupUtils.showStartupDialogs(MainActivity.this, true, true);

                Logger.info( "Appsee showCollectingConsentDialog");
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    protected void showLeaveDialog() {
        // Cancelable. The positive button goes to MainDialogClickListener, and the negative button
        // only closes the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.msg_leave);
        dialog.setCancelable(true);
        dialog.setPositiveButton(getString(R.string.leave),
                new MainDialogClickListener(this));
        dialog.setNegativeButton(getString(R.string.cancel),
                (di, i) -> {
                });
        dialog.show();
    }

    @Override
    public void onForward() {
        ActivityUtils.logRedo(this);

        // redo returns the next entry, or null at the newest state, in which case nothing changes.
        HistoryManager.HistoryEntry entry = historyManager.redo();

        if (entry != null) {
            try {
                // Same restore steps as applyHistoryEntry: the entry's source bitmap becomes the
                // result shown, its result bitmap becomes the compare image, and zoom is cleared.
                FaceEditState.getInstance().setResultBitmap(entry.sourceBitmap);
                FaceEditState.getInstance().setOriginalBitmap(entry.resultBitmap);
                setWorkingBitmap(FaceEditState.getInstance().getResultBitmap());
                setCompareBitmap(FaceEditState.getInstance().getOriginalBitmap());
                userPhotoCanvas.setImageBitmap(workingBitmap);
                FaceEditState.getInstance().zoomScale = -1;
                FaceEditState.getInstance().zoomCenter.set(-1, -1);
                ((TouchImageView) userPhotoCanvas).zoomApplied = false;
                userPhotoCanvas.refresh();
            } catch (IllegalStateException | OutOfMemoryError e) {
                Logger.error(e);

                Toast.makeText(MainActivity.this, "Low Memory", Toast.LENGTH_SHORT).show();
                finish();
            }

            // When no redo entry is left, the face button is refreshed for the newest state.
            if (historyManager.peekRedo() == null) {
                historyControls.refreshFaceButton();
            }

            // Entries that stored faces also restore the count, selection, rotation and flip, then
            // rerun landmark detection for the selected face.
            if (entry.faces != null) {
                FaceEditState.getInstance().setFaces(entry.faces, entry.faceCount);
                FaceEditState.getInstance().setFaceCount(entry.faceCount);
                FaceEditState.getInstance().setSelectedFace(entry.selectedFace);
                FaceEditState.getInstance().rotation = entry.rotation;
                FaceEditState.getInstance().flipped = entry.flipped;
                applyFaceUpdate();
            }
        }
    }

    public void showNoMoreCreditsDialog() {
        // This activity is the upgrade listener, so the dialog's actions come back to onUpgrade or
        // onArtbot. Immersive mode returns when it closes.
        Dialog continueDialog = new NoMoreCreditsDialog(
                MainActivity.this, this);
        continueDialog.setOnDismissListener(dialog -> applyImmersiveMode());
        continueDialog.show();
    }

    public void onShowSecondShowcase() {
        ActivityUtils.logSecondShowcase(MainActivity.this);

        // Shown 200 ms later, after the welcome dialog is gone.
        new Handler().postDelayed(() -> showSecondShowcase(), 200);
    }

    public void hideFilterPanel() {
        // Undoes setupFooter: zero margin, footer hidden, history controls reset and the first
        // category selected.
        bottomToolbarContainer.setLayoutParams(ViewUtils.withBottomMarginPercent(0.00F, bottomToolbarContainer));
        footerLayout.setVisibility(View.GONE);
        historyControls.reset();
        iconAdapter.selectCategory(0);
        footerMenu.scrollToPosition(9);
    }

    @Override
    public void onRetouch() {
        // During the first edit of an image with a face, the tutorial keeps the category closed.
        if (FaceEditState.getInstance().getFaceCount() >= 1
                && AppPrefs.isFirstEditImage(this)) {
            return;
        }

        ActivityUtils.logFirstCategoryOpened(MainActivity.this);
        iconAdapter.selectCategory(1);
        iconAdapter.refresh();
        setArrowsVisible(true);
    }

    public void showPremiumScreen() {
        // This activity gets the dialog callback. The consent dialogs may follow the premium
        // screen.
        PremiumDialog premiumDialog = new PremiumDialog(MainActivity.this, R.layout.screen_purchase_screen_first, true);
        premiumDialog.setCallback(MainActivity.this);
        premiumDialog.show();
        ActivityUtils.logPremiumScreenShown(MainActivity.this);

        showCollectingConsent();
    }

    @Override
    public void onChangeFace() {
        openFaceSelect();
    }

    public void showBottomToolbar() {
        ViewAnimator.showAnimated(bottomToolbarContainer);
    }

    private void goToStart(final boolean savedImage) {
        // Bitmaps and history are freed first. The new task flags then clear every activity in the
        // task before StartActivity opens.
        recycleBitmaps();

        Intent intent = new Intent(this, StartActivity.class);
        if (savedImage) {
            intent.putExtra("USER_SAVED_IMAGE", true);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        finish();
    }

    @Override
    public void onItemClick(View view, int position, View itemView) {
        // A pick that comes in while another is being handled is dropped. Otherwise the gate
        // closes until a path below opens it again.
        if (!actionEnabled) {
            Logger.debug("m_bActionEnabled is false, do nothing");
            return;
        } else {
            actionEnabled = false;
        }

        System.gc();

        try {
            final AdjustItem button = iconAdapter
                    .getItem(position);

            Logger.debug("FilterModel button %s",
                    button);
            Logger.debug("FilterModel.getLabel %s",
                    button.getLabel());

            // A tool is already pending, so the pick is dropped and the gate reopens.
            if (currentTool != null) {
                actionEnabled = true;
                return;
            }

            // During the first edit, only the magic tool can be picked.
            if (this.firstEditImage) {
                if (button.getIconRes() != R.drawable.icon_magic) {
                    actionEnabled = true;
                    return;
                }
            }

            if (this.firstEditImage) {
                ((TouchImageView) userPhotoCanvas).post(() -> {
                    int canvasCenterY = ((TouchImageView) userPhotoCanvas).getHeight() / 2;
                    FaceEditState.getInstance().setCanvasCenterY(canvasCenterY);
                    Logger.debug("m_bFirstEditImage post userPhotoCanvas height/2 %s", canvasCenterY);
                });

                // For the first edit, the overlay covers the wait for detection and landmarks in
                // the worker thread below.
                FaceEditState.getInstance().progressOverlay = new ProgressOverlay(MainActivity.this);
                FaceEditState.getInstance().progressOverlay.showProgress(false);
            }

            filterToolsBar.hide();

            // The landmark error dialog is built here, on the main thread. The worker only posts
            // its show call.
            final AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
            dialog.setTitle(getString(R.string.str_alert));
            dialog.setMessage("Invalid Landmark - please use other filters instead");
            dialog.setPositiveButton(android.R.string.ok,
                    (dialogInterface, which) -> {
                        if (!isFinishing()) {
                            dialogInterface.dismiss();
                            applyImmersiveMode();
                        }
                    });

            // Tools default to needing a face. The cases below clear this for tools that work on
            // any image.
            landmarkTool = true;

            // Adjustment icons apply in place through applyAdjustment and return. Image tune opens
            // the footer with brightness first. Other known tools fall through to the worker, and
            // an unknown icon only reopens the gate.
            switch (button.getIconRes()) {
                case R.drawable.icon_blemish:
                    currentTool = EditorTool.BLEMISH;
                    landmarkTool = false;
                    break;
                case R.drawable.icon_blur:
                    currentTool = EditorTool.BLUR;
                    landmarkTool = false;
                    break;
                case R.drawable.icon_brightness:
                    currentTool = EditorTool.BRIGHTNESS;
                    applyAdjustment(button);
                    return;
                case R.drawable.icon_contrast:
                    currentTool = EditorTool.CONTRAST;
                    applyAdjustment(button);
                    return;
                case R.drawable.icon_crop:
                    currentTool = EditorTool.CROP;
                    actionEnabled = true;
                    landmarkTool = false;
                    break;
                case R.drawable.icon_eye:
                    currentTool = EditorTool.EYE;
                    break;
                case R.drawable.icon_eye_color:
                    currentTool = EditorTool.EYE_COLOR;
                    break;
                case R.drawable.icon_eyeshadow:
                    currentTool = EditorTool.EYE_SHADOW;
                    break;
                case R.drawable.icon_eyeliner:
                    currentTool = EditorTool.EYE_LINER;
                    break;
                case R.drawable.icon_eyelash:
                    currentTool = EditorTool.EYE_LASH;
                    break;
                case R.drawable.icon_eyelid:
                    currentTool = EditorTool.EYE_DOUBLE_LID;
                    break;
                case R.drawable.icon_eyebrow:
                    currentTool = EditorTool.EYE_BROW;
                    break;
                case R.drawable.icon_grain:
                    currentTool = EditorTool.GRAIN;
                    applyAdjustment(button);
                    return;
                case R.drawable.icon_highlights:
                    currentTool = EditorTool.HIGHLIGHTS;
                    applyAdjustment(button);
                    return;
                case R.drawable.icon_image_tune:
                    setupFooter();
                    setArrowsVisible(true);
                    actionEnabled = true;
                    currentTool = null;
                    currentTool = EditorTool.BRIGHTNESS;
                    hideNavButtons();
                    applyAdjustment(new AdjustItem(
                            getString(R.string.brightness),
                            R.drawable.icon_brightness, 0, currentTool));
                    return;
                case R.drawable.icon_lip_color:
                    currentTool = EditorTool.LIP_COLOR;
                    break;
                case R.drawable.icon_lips_reshape:
                    currentTool = EditorTool.LIPS;
                    break;
                case R.drawable.icon_magic:
                    currentTool = EditorTool.MAGIC;
                    landmarkTool = true;
                    if (!AppPrefs.isUserPremium(this)
                            && !this.isDemoPic) {
                    }
                    break;
                case R.drawable.icon_eye_scale:
                    currentTool = EditorTool.EYE_SCALE;
                    break;
                case R.drawable.icon_reshape:
                    currentTool = EditorTool.RESHAPE;
                    landmarkTool = false;
                    break;
                case R.drawable.icon_saturation:
                    currentTool = EditorTool.SATURATION;
                    applyAdjustment(button);
                    return;
                case R.drawable.icon_shadow:
                    currentTool = EditorTool.SHADOW;
                    applyAdjustment(button);
                    return;
                case R.drawable.icon_sharpen:
                    currentTool = EditorTool.DETAILS_FILTER;
                    landmarkTool = false;
                    break;
                case R.drawable.icon_skin_tone:
                    currentTool = EditorTool.FACE_SKIN;
                    break;
                case R.drawable.icon_smooth:
                    currentTool = EditorTool.SMOOTH;
                    landmarkTool = false;
                    break;
                case R.drawable.icon_stickers:
                    currentTool = EditorTool.STICKER;
                    landmarkTool = false;
                    break;
                case R.drawable.icon_slim:
                    currentTool = EditorTool.SLIM;
                    break;
                case R.drawable.icon_teeth:
                    currentTool = EditorTool.TEETH_WHITENING_MANUAL;
                    landmarkTool = false;
                    break;
                case R.drawable.icon_temperature:
                    currentTool = EditorTool.TEMPERATURE;
                    applyAdjustment(button);
                    return;
                case R.drawable.icon_eyebag:
                    currentTool = EditorTool.EYE_BAG;
                    break;
                case R.drawable.icon_eyebrighten:
                    currentTool = EditorTool.EYE_BRIGHTEN;
                    break;
                case R.drawable.icon_nose:
                case R.drawable.icon_face_reshape:
                    currentTool = EditorTool.NOSE;
                    break;
                case R.drawable.icon_vignette:
                    currentTool = EditorTool.VIGNETTE;
                    applyAdjustment(button);
                    return;
                case R.drawable.icon_eyebrow_reshape:
                    currentTool = EditorTool.EYEBROW_RESHAPE;
                    break;
                default:
                    actionEnabled = true;
                    return;
            }

            Logger.debug("m_bActionEnabled %s",
                    actionEnabled);
            Logger.debug("m_toolsType %s", currentTool);

            new Thread(() -> {
                // Wait for face detection and, when faces were found, for the landmarks
                boolean doLoop = true;
                // Polls every 10 ms. Before detection is done, doLoop keeps it going. Once done
                // with no face, a face tool gets the no-face dialog and the thread returns, while
                // other tools end the loop. With one or more faces, it keeps waiting until
                // FaceEditState reports locked.
                do {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Logger.error(e);
                    }

                    if (FaceEditState.getInstance().isFaceDetectionDone()) {
                        if (FaceEditState.getInstance().getFaceCount() <= 0) {
                            if (landmarkTool) {
                                final Handler handler = new Handler(getMainLooper());
                                handler.post(() -> {
                                    if (!MainActivity.this.firstEditImage
                                            && FaceEditState.getInstance().progressOverlay != null) {
                                        FaceEditState.getInstance().progressOverlay.hideProgress();
                                        FaceEditState.getInstance().progressOverlay = null;
                                    }

                                    currentTool = null;
                                    Logger.debug("showNoFaceDetectedDialog2");
                                    NoFaceDialog.show(MainActivity.this, noFaceDialog -> applyImmersiveMode());
                                });
                                actionEnabled = true;
                                return;
                            }
                            final Handler handler = new Handler(getMainLooper());
                            handler.post(() -> {
                            });
                        }
                        doLoop = false;
                    }
                } while (!FaceEditState.getInstance().isLocked()
                        && FaceEditState.getInstance().getFaceCount() > 0 || doLoop);

                if (FaceEditState.getInstance().progressOverlay != null) {
                    FaceEditState.getInstance().progressOverlay.hideProgress();
                    FaceEditState.getInstance().progressOverlay = null;
                }

                // Check if the tool selected will work on the current image
                switch (button.getIconRes()) {
                    // Eye landmarks
                    case R.drawable.icon_eye_color:
                    case R.drawable.icon_eyeshadow:
                    case R.drawable.icon_eyeliner:
                    case R.drawable.icon_eyelash:
                    case R.drawable.icon_eyelid:
                    case R.drawable.icon_eyebag:
                    case R.drawable.icon_eyebrighten:
                        // When the region is missing, the dialog is shown and the tool cleared on
                        // the main thread, and the gate reopens so another tool can be picked.
                        if (!FaceEditState.getInstance().hasLandmark(FaceEditState.LandmarkRegion.LAND_EYE)) {
                            final Handler handler = new Handler(getMainLooper());
                            handler.post(() -> {
                                dialog.show();
                                Logger.warn("Invalid Landmark - LANDMARK_TYPE.LAND_EYE");
                                currentTool = null;
                            });
                            actionEnabled = true;
                            return;
                        }
                        break;
                    case R.drawable.icon_eyebrow:
                        if (!FaceEditState.getInstance().hasLandmark(FaceEditState.LandmarkRegion.LAND_EYEBROW)) {
                            final Handler handler = new Handler(getMainLooper());
                            handler.post(() -> {
                                dialog.show();
                                Logger.warn("Invalid Landmark - LANDMARK_TYPE.LAND_EYEBROW");
                                currentTool = null;
                            });

                            actionEnabled = true;
                            return;
                        }
                        break;
                    // Lip and Teeth tools
                    case R.drawable.icon_lip_color:
                    case R.drawable.icon_teeth:
                        if (!FaceEditState.getInstance().hasLandmark(FaceEditState.LandmarkRegion.LAND_LIP)) {
                            final Handler handler = new Handler(getMainLooper());
                            handler.post(() -> {
                                dialog.show();
                                Logger.warn("Invalid Landmark - LANDMARK_TYPE.LAND_LIP");
                                currentTool = null;
                            });

                            actionEnabled = true;
                            return;
                        }
                        break;
                    // Face outline tools
                    case R.drawable.icon_magic:
                    case R.drawable.icon_smooth:
                    case R.drawable.icon_slim:
                    case R.drawable.icon_sharpen:
                        if (!FaceEditState.getInstance().hasLandmark(FaceEditState.LandmarkRegion.LAND_OUTLINE)) {
                            final Handler handler = new Handler(getMainLooper());
                            handler.post(() -> {
                                dialog.show();
                                Logger.warn("Invalid Landmark - LANDMARK_TYPE.LAND_OUTLINE");
                                currentTool = null;
                            });

                            actionEnabled = true;
                            return;
                        }
                        break;
                    default:
                        break;
                }

                // Crop opens CropActivity. Every other tool reaching this point opens
                // ToolActivity, and the gate stays closed until onResume.
                final Handler handler = new Handler(getMainLooper());
                handler.post(() -> {
                    if (currentTool == EditorTool.CROP) {
                        openForType(3);
                    } else {
                        openForType(2);
                    }
                });
            }).start();
        }
        catch (OutOfMemoryError e) {
            Logger.error(e);

            System.gc();
            actionEnabled = true;
        }

    }

    public void setArrowsVisible(boolean visible) {
        // true makes only the right arrow visible; false hides both arrows.
        if (visible) {
            arrowRight.setVisibility(View.VISIBLE);
        } else {
            arrowLeft.setVisibility(View.INVISIBLE);
            arrowRight.setVisibility(View.INVISIBLE);
        }
    }

    void openFilters(boolean artbot) {
        hideNavButtons();
        Intent intent = new Intent(MainActivity.this, FiltersActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("ARTBOT_FILTERS", artbot);
        // Art filters also get the image location: the file path from the launching intent, or the
        // demo URI when no path was given. Without extras, no location is added.
        if (artbot) {
            Bundle bl = getIntent().getExtras();

            if (bl != null) {
                String uriPicPath = bl.getString("URI_PIC_PATH");
                Logger.debug("uriPicPath %s", uriPicPath);
                Logger.debug("demoImageUri %s", demoImageUri);
                intent.putExtra("URI_PIC_PATH", uriPicPath == null ? demoImageUri : uriPicPath);
            }
        }
        startActivityForResult(intent, 301);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onMakeup() {
        // During the first edit of an image with a face, the makeup category stays closed unless
        // skipShowcase is set.
        if (FaceEditState.getInstance().getFaceCount() >= 1
                && AppPrefs.isFirstEditImage(this)
                && !this.skipShowcase) {
            return;
        }

        ActivityUtils.logSecondCategoryOpened(this);
        iconAdapter.selectCategory(2);
        iconAdapter.refresh();
        setArrowsVisible(true);
    }

    public void onLeaveConfirmed(DialogInterface dialog, int id) {
        // Leaving after confirmation goes back to StartActivity without the saved-image flag.
        goToStart(false);
    }

    @Override
    public void onFinished() {
        applyImmersiveMode();
    }

    @Override
    public void onSkipped() {
        applyImmersiveMode();
    }

    // The first edit goes on with the showcase of the first tool once the welcome dialog is gone
    public void onWelcomeDialogDismissed() {
        // With no face the tutorial ends as cancelled, so the try-now dialog is not shown.
        // Otherwise the first-tool showcase follows.
        applyImmersiveMode();
        if (FaceEditState.getInstance().getFaceCount() >= 1) {
            onShowSecondShowcase();
        } else {
            handleShowcaseResult(RESULT_CANCELED);
        }
    }

    public void startPurchase() {
        ActivityUtils.logPremiumScreenShown(this);
        showCollectingConsent();
    }

    public void setWorkingBitmap(Bitmap workingBitmap) {
        // Null or recycled bitmaps are ignored and the previous bitmap is kept, not recycled.
        if (workingBitmap != null
                && !workingBitmap.isRecycled()) {
            this.workingBitmap = workingBitmap;
        }
    }

    private Bitmap getBitmapFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        String intentAction = intent.getAction();
        String intentType = intent.getType();
        Bitmap originalBitmap = null;
        // Only an ACTION_SEND intent with an image MIME type and a stream Uri is decoded. Any
        // other intent gives null, and getInputBitmap then tries the extras.
        if (Intent.ACTION_SEND.equals(intentAction) && intentType != null
                && intentType.startsWith("image/")) {
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (imageUri != null) {
                originalBitmap = BitmapUtils.decodeUri(this, imageUri);
            }
        }
        return originalBitmap;
    }

    public void applyAdjustment(final AdjustItem button) {
        final String title = button.getLabel();
        // The controller gets the canvas, history controls, the tool and a holder that reads and
        // writes workingBitmap, so the adjustment updates the bitmap this screen shows.
        AdjustmentController.setupAdjustment(MainActivity.this, button, userPhotoCanvas, historyControls,
                currentTool, new AdjustmentController.BitmapHolder() {
                    @Override
                    public void setBitmap(Bitmap bitmap) {
                        MainActivity.this.setWorkingBitmap(bitmap);
                    }

                    @Override
                    public Bitmap getBitmap() {
                        return MainActivity.this.workingBitmap;
                    }
                });

        footerLayout.setVisibility(View.VISIBLE);
        ((TextView) footerLayout
                .findViewById(R.id.footer_tv_caption)).setText(title);
        // The adjustment stays on this screen, so the gate reopens and the tool clears at once.
        // Otherwise the next pick would be dropped.
        actionEnabled = true;

        currentTool = null;
    }

    public void applyHistoryEntry(HistoryManager.HistoryEntry entry) {
        try {
            // The entry's source bitmap becomes the result shown and its result bitmap the compare
            // image. Zoom is then cleared. A failure ends the screen with a toast.
            FaceEditState.getInstance().setResultBitmap(entry.sourceBitmap);
            FaceEditState.getInstance().setOriginalBitmap(entry.resultBitmap);
            setWorkingBitmap(FaceEditState.getInstance().getResultBitmap());
            setCompareBitmap(FaceEditState.getInstance().getOriginalBitmap());
            userPhotoCanvas.setImageBitmap(workingBitmap);
            FaceEditState.getInstance().zoomScale = -1;
            FaceEditState.getInstance().zoomCenter.set(-1, -1);
            ((TouchImageView) userPhotoCanvas).zoomApplied = false;
            userPhotoCanvas.refresh();
        } catch (IllegalStateException | OutOfMemoryError e) {
            Logger.error(e);

            Toast.makeText(MainActivity.this, "Low Memory", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Stored faces restore the count, selection, rotation and flip, then rerun landmark
        // detection for the selected face.
        if (entry.faces != null) {
            FaceEditState.getInstance().setFaces(entry.faces, entry.faceCount);
            FaceEditState.getInstance().setFaceCount(entry.faceCount);
            FaceEditState.getInstance().setSelectedFace(entry.selectedFace);
            FaceEditState.getInstance().rotation = entry.rotation;
            FaceEditState.getInstance().flipped = entry.flipped;
            applyFaceUpdate();
        }
    }

    @Override
    public void onRestoreTouch(MotionEvent e) {
        switch (e.getAction()) {
            // Press: the controls dim and the compare bitmap is shown. The first press in each 300
            // ms window starts the minimum-display timer.
            case MotionEvent.ACTION_DOWN:
                historyControls.setControlsAlpha(0.7f);
                userPhotoCanvas.setImageBitmap(compareBitmap);
                userPhotoCanvas.refresh();

                ActivityUtils.logCompareTouched(MainActivity.this);

                if (!touchPending) {
                    touchPending = true;
                    new Handler().postDelayed(() -> touchPending = false, 300);
                }

                break;
            case MotionEvent.ACTION_UP:
                // Release: a worker waits for the timer, then restores the working bitmap on the
                // main thread. For example, a 100 ms tap keeps the compare view about 200 ms
                // longer, while a 500 ms press restores at once.
                new Thread(() -> {
                    while (touchPending) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException error) {
                            Logger.error(error);
                        }
                    }

                    MainActivity.this.runOnUiThread(() -> {
                        historyControls.setControlsAlpha(1.0f);
                        userPhotoCanvas.setImageBitmap(workingBitmap);
                        userPhotoCanvas.refresh();
                    });
                }).start();
                break;
            default:
                break;
        }
    }

    public void setCompareBitmap(Bitmap compareBitmap) {
        // Null or recycled bitmaps are ignored, the same way setWorkingBitmap does.
        if (compareBitmap != null
                && !compareBitmap.isRecycled()) {
            this.compareBitmap = compareBitmap;
        }
    }

}
