/*
 * Shows the finished picture held in the shared FaceEditState, writes it to storage on creation
 * unless the launch extra marks it a demo picture, and offers sharing, a fullscreen view, an
 * upgrade screen and starting over with a new picture. onCreate reads the demo flag before
 * initViews, savePicture, updateVisibility and loadPreview, because each of them branches on it.
 * Starting over runs a chain: read permission, then write permission, then the media picker, whose
 * RESULT_OK launches MainActivity with the chosen path and closes this screen. onClick routes
 * every tap, and while the fullscreen layer is visible it handles only the taps that close it.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.SuperToast;

import java.io.File;
import java.util.List;

import timber.log.Timber;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.BitmapUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.dialog2.DialogMarker;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.picker.MatisseLauncher;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ActivityUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.AppPrefs;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.RateUsHelper;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ViewAnimator;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ViewUtils;

public class SaveActivity
    extends BaseActivity
    implements View.OnClickListener,
               DialogMarker
{
    static
    {
        // Runs once when the class loads, before any instance exists, so vector drawable resources
        // can be inflated through compat widgets anywhere in the process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * File URI of the last successful save. It stays null for demo pictures or when the write
     * fails, and both the saved badge and the request code 600 path depend on it being set.
     */
    private Uri savedUri;
    private ImageView previewImage;
    private ImageView fullscreenImage;
    private LinearLayout hdQualityLayout;
    private TextView reeditText;
    private LinearLayout savedBadgeLayout;
    private LinearLayout actionContainer;
    private LinearLayout editNextPremiumContainer;
    private RelativeLayout fullscreenLayout;
    private LinearLayout shareBar;
    private ImageView backButton;
    private TextView titleText;
    private LinearLayout demoDescriptionLayout;
    /**
     * Set once in onCreate from the DEMO_PIC_RES extra. It hides the back button, skips the save
     * and swaps the share bar for the premium edit-next row and the demo description.
     */
    private boolean isDemoPic;

    private void openPremium()
    {
        Intent intent = new Intent(this, PremiumActivity.class);
        // Request code 5 lets onActivityResult read the save_once and purchased extras that come
        // back.
        startActivityForResult(intent, 5);
    }

    public void requestReadPermission()
    {
        // First step of the start-over chain. If the permission is already granted it continues at
        // once; otherwise the answer arrives in onRequestPermissionsResult under 4401, which
        // resumes the same chain.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,
                                              new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE },
                                              4401);
        }
        else
        {
            continueAfterReadPermission();
        }
    }

    public void requestWritePermission()
    {
        // Second step, with the same pattern under code 4402; once granted, the picker opens.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,
                                              new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                              4402);
        }
        else
        {
            continueAfterWritePermission();
        }
    }

    /**
     * Must run after setContentView and after isDemoPic is read, because the back button's
     * visibility comes from that flag and later methods use the fields filled here.
     */
    public void initViews()
    {
        backButton = (ImageView) findViewById(R.id.iv_back);
        if (isDemoPic)
        {
            // INVISIBLE rather than GONE, so the button keeps its layout space.
            backButton.setVisibility(View.INVISIBLE);
        }
        titleText = (TextView) findViewById(R.id.tv_title_setting);
        previewImage = (ImageView) findViewById(R.id.iv_preview);
        savedBadgeLayout = (LinearLayout) findViewById(R.id.ll_saved_badge);
        actionContainer = (LinearLayout) findViewById(R.id.ll_action_container);
        editNextPremiumContainer = (LinearLayout) findViewById(R.id.ll_edit_next_premium_container);
        fullscreenLayout = (RelativeLayout) findViewById(R.id.rl_fullscreen);
        fullscreenImage = (ImageView) findViewById(R.id.iv_fullscreen);
        reeditText = (TextView) findViewById(R.id.tv_reedit);
        shareBar = (LinearLayout) findViewById(R.id.ll_share_bar);
        hdQualityLayout = (LinearLayout) findViewById(R.id.ll_hd_quality);
        demoDescriptionLayout = (LinearLayout) findViewById(R.id.ll_demo_description);
        backButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        fullscreenImage.setOnClickListener(this);
        reeditText.setOnClickListener(this);
        findViewById(R.id.iv_share_gmail).setOnClickListener(this);
        findViewById(R.id.iv_share_whatsapp).setOnClickListener(this);
        findViewById(R.id.iv_share_facebook).setOnClickListener(this);
        findViewById(R.id.iv_share_messenger).setOnClickListener(this);
        findViewById(R.id.iv_share_more).setOnClickListener(this);
        findViewById(R.id.ll_edit_next).setOnClickListener(this);
        findViewById(R.id.ll_edit_next_premium).setOnClickListener(this);
        findViewById(R.id.iv_preview).setOnClickListener(this);
        hdQualityLayout.setOnClickListener(this);

        View cancel = findViewById(R.id.fab_cancel);
        cancel.setOnClickListener(this);

        // A long press on cancel or back shows the button's label as a toast; returning true
        // consumes the long press so no click follows it.
        cancel.setOnLongClickListener(v -> {
            ViewUtils.showCustomToast(v, getString(R.string.cancel), SaveActivity.this);
            return true;
        });

        backButton.setOnLongClickListener(v -> {
            ViewUtils.showCustomToast(v, getString(R.string.back), SaveActivity.this);
            return true;
        });
    }

    public void openPicker()
    {
        try
        {
            MatisseLauncher.openPicker(this);
        }
        catch (Exception e)
        {
            // A failed picker launch is only logged, so the user stays on this screen with no
            // message.
            Timber.e(e);
        }
    }

    public void exit()
    {
        finish();
    }

    void continueAfterReadPermission()
    {
        // Read access alone does not open the picker; write access is requested next.
        requestWritePermission();
    }

    public void savePicture()
    {
        // Writes the current shared bitmap through BitmapUtils. A null path means the write
        // failed, and the method returns before touching savedUri, the badge animation or the
        // rating prompt.
        String filePath = BitmapUtils.saveBitmap(this, FaceEditState.getInstance().getCurrentBitmap());
        if (filePath == null)
        {
            return;
        }
        savedUri = Uri.fromFile(new File(filePath));

        ViewAnimator animator = new ViewAnimator(savedBadgeLayout, 9);
        animator.setDuration(500);
        animator.setInterpolator(new AnticipateInterpolator());
        // Fill-after keeps the animated end state on screen after the 500 ms run ends.
        animator.setFillAfter(true);
        animator.start();

        // Seven seconds later the rating prompt may appear. The isFinishing check keeps it off a
        // closing screen, and an IllegalStateException from it is logged instead of crashing.
        new Handler().postDelayed(() -> {
            if (!isFinishing())
            {
                try
                {
                    RateUsHelper.showRateUsIfNeeded(SaveActivity.this, false, null);
                }
                catch (IllegalStateException e)
                {
                    Timber.e(e);
                }
            }
        }, 7000);
    }

    /**
     * Sets two mutually exclusive arrangements. A normal save shows the action row and share bar
     * and removes the HD entry; a demo picture shows the premium edit-next row and the demo
     * description and retitles the screen. It runs again after a purchase result.
     */
    public void updateVisibility()
    {
        AppPrefs.isUserPremium(this);
        if (!isDemoPic)
        {
            actionContainer.setVisibility(View.VISIBLE);
            editNextPremiumContainer.setVisibility(View.INVISIBLE);
            shareBar.setVisibility(View.VISIBLE);
            demoDescriptionLayout.setVisibility(View.INVISIBLE);
            hdQualityLayout.setVisibility(View.GONE);
        }
        else
        {
            shareBar.setVisibility(View.INVISIBLE);
            actionContainer.setVisibility(View.INVISIBLE);
            editNextPremiumContainer.setVisibility(View.VISIBLE);
            demoDescriptionLayout.setVisibility(View.VISIBLE);
            titleText.setText(R.string.save_preview);
        }
    }

    void loadPreview()
    {
        // Both image views get the same shared bitmap. The preview is then resized to keep the
        // bitmap's aspect ratio.
        previewImage.setImageBitmap(FaceEditState.getInstance().currentBitmap);
        fullscreenImage.setImageBitmap(FaceEditState.getInstance().currentBitmap);

        // Posted so it runs after layout; before measuring, getWidth and getHeight return 0.
        previewImage.post(() -> {
            ViewGroup.LayoutParams layoutParams = previewImage.getLayoutParams();
            int placeholderWidth = previewImage.getWidth();
            int placeholderHeight = previewImage.getHeight();

            // If the shared bitmap was cleared in the meantime there is nothing to show, so the
            // screen closes instead of reading a size from null.
            if (FaceEditState.getInstance().currentBitmap == null)
            {
                runOnUiThread(SaveActivity.this::finish);
                return;
            }

            int imageWidth = FaceEditState.getInstance().currentBitmap.getWidth();
            int imageHeight = FaceEditState.getInstance().currentBitmap.getHeight();
            // Fit-inside scale, where the smaller ratio wins. For example, a 1000x500 placeholder
            // and a 2000x2000 bitmap give min(0.5, 0.25) = 0.25, so the preview becomes 500x500.
            float scale = Math.min((float) placeholderWidth / imageWidth, (float) placeholderHeight / imageHeight);
            layoutParams.width = (int) (imageWidth * scale);
            layoutParams.height = (int) (imageHeight * scale);

            previewImage.setLayoutParams(layoutParams);
        });

        // The saved badge shows only when the save wrote the picture; onCreate skips the save for
        // demo pictures.
        if (!isDemoPic && savedUri != null)
        {
            savedBadgeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Last step of the permission chain.
     */
    void continueAfterWritePermission()
    {
        openPicker();
    }

    public void shareToApp(final int id)
    {
        // Writes the bitmap again on every share instead of reusing savedUri. The new file is then
        // attached as EXTRA_STREAM with type image/png.
        String filePath = BitmapUtils.saveBitmap(SaveActivity.this,
                                                 FaceEditState.getInstance().getCurrentBitmap());
        if (filePath == null)
        {
            return;
        }
        // Default policy so a file:// URI can be passed to other apps
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Replacing the VM policy affects the whole process, not only this share.
        StrictMode.setVmPolicy(builder.build());

        Intent shareIntent = new Intent();
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        shareIntent.setType("image/png");

        String _appName = "";
        int install;

        // Each known icon maps to a target package and to the message shown if that app is
        // missing. The default branch, which the "more" icon reaches, leaves the package empty.
        switch (id)
        {
            case R.id.iv_share_facebook:
                install = R.string.share_facebook_install;
                _appName = "com.facebook.katana";
                break;

            case R.id.iv_share_gmail:
                install = R.string.share_gmail_install;
                _appName = "com.google.android.gm";
                break;

            case R.id.iv_share_messenger:
                install = R.string.share_messenger_install;
                _appName = "com.facebook.orca";
                break;

            case R.id.iv_share_whatsapp:
                shareIntent.putExtra(Intent.EXTRA_TEXT, " " + " ");
                install = R.string.share_whatsapp_install;
                _appName = "com.whatsapp";
                break;

            default:
                _appName = "";
                install = R.string.share_app_install;
        }

        if (id == R.id.iv_share_more)
        {
            // The "more" icon opens the system chooser instead of a fixed app. Every share uses
            // request code 350, which onActivityResult ignores.
            startActivityForResult(Intent.createChooser(shareIntent, "Share Image"), 350);
        }
        else
        {
            try
            {
                // An empty package name means there is no fixed target, so nothing is started.
                if (!_appName.isEmpty())
                {
                    shareIntent.setPackage(_appName);
                    startActivityForResult(shareIntent, 350);
                    ActivityUtils.logShareEvent(this, _appName);
                }
            }
            catch (ActivityNotFoundException ex)
            {
                // Thrown when no installed activity in the target package accepts the intent; the
                // app-specific install message is shown instead.
                showErrorToast(SaveActivity.this, install);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Picker results take priority. Any RESULT_OK under 9999 launches MainActivity and
        // finishes this screen before the switch is reached.
        if (requestCode == 9999 && resultCode == RESULT_OK)
        {
            List<Uri> mResults = com.zhihu.matisse.Matisse.obtainResult(data);
            List<String> mResultsAsPath = com.zhihu.matisse.Matisse.obtainPathResult(data);
            Timber.d("Matisse uriResult: %s", mResults);
            Timber.d("Matisse pathResult: %s", mResultsAsPath);

            Intent intent = new Intent(SaveActivity.this, MainActivity.class);
            intent.putExtra("USED_DEMO_PIC", false);
            // An empty path list still launches MainActivity, only without URI_PIC_PATH.
            if (mResultsAsPath.size() > 0)
            {
                String image = mResultsAsPath.get(0);
                intent.putExtra("URI_PIC_PATH", image);
                Timber.i("Matisse Constants.URI_PIC_PATH, image.getPath()=%s", image);
            }
            startActivity(intent);
            finish();
            return;
        }

        switch (requestCode)
        {
            case 5:
                if (resultCode == RESULT_OK)
                {
                    boolean result = data.getBooleanExtra("save_once", false);
                    boolean existingPurchase = data.getBooleanExtra("purchased", false);
                    // A late save happens only when the upgrade screen reports purchased but not
                    // save_once; the layout is then recomputed.
                    if (!result && existingPurchase)
                    {
                        savePicture();
                        updateVisibility();
                    }
                }
                break;

            case 600:
                // Reopens the editor on the saved file in a fresh task, passing both its path and
                // its URI string. Without an earlier save there is nothing to edit, so it returns.
                if (savedUri == null)
                {
                    return;
                }
                Intent intent = new Intent(SaveActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("USED_DEMO_PIC", false);
                intent.putExtra("URI_PIC_PATH", savedUri.getPath());
                intent.putExtra("URI_BITMAP_PATH", savedUri.toString());
                startActivity(intent);
                finish();
                break;

            case 350:
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Re-edit always closes the screen. Otherwise, while the fullscreen layer is shown it
        // swallows every tap except cancel and the fullscreen image, which hide it.
        if (v.getId() == R.id.tv_reedit)
        {
            SaveActivity.this.finish();
        }
        else if (fullscreenLayout.getVisibility() == View.VISIBLE)
        {
            switch (v.getId())
            {
                case R.id.fab_cancel:
                case R.id.iv_fullscreen:
                    ViewAnimator animator = new ViewAnimator(fullscreenLayout, 10);
                    animator.setDuration(500);
                    animator.setInterpolator(new AnticipateInterpolator());
                    animator.setFillAfter(true);
                    animator.start();

                    fullscreenLayout.setVisibility(View.INVISIBLE);
                    break;

                default:
            }
        }
        else
        {
            switch (v.getId())
            {
                case R.id.iv_back:
                    exit();
                    break;

                case R.id.ll_edit_next_premium:
                    Timber.d("ll_edit_next_premium");
                    // Both edit-next buttons start the same permission chain.
                    requestReadPermission();
                    break;

                case R.id.ll_edit_next:
                    requestReadPermission();
                    break;

                case R.id.iv_share_facebook:
                case R.id.iv_share_gmail:
                case R.id.iv_share_messenger:
                case R.id.iv_share_more:
                case R.id.iv_share_whatsapp:
                    shareToApp(v.getId());
                    break;

                case R.id.iv_preview:
                    // Opens the fullscreen layer with the same animation setup used for the saved
                    // badge.
                    ViewAnimator animator = new ViewAnimator(fullscreenLayout, 9);
                    animator.setDuration(500);
                    animator.setInterpolator(new AnticipateInterpolator());
                    animator.setFillAfter(true);
                    animator.start();

                    fullscreenLayout.setVisibility(View.VISIBLE);
                    break;

                case R.id.ll_hd_quality:
                    openPremium();
                    break;

                default:
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save);

        // Read first because initViews, savePicture, updateVisibility and loadPreview all branch
        // on it.
        isDemoPic = getIntent().getBooleanExtra("DEMO_PIC_RES", false);
        getResources().obtainTypedArray(R.array.demoImages).recycle();

        initViews();

        // Demo pictures are never written to storage, so savedUri stays null for them.
        if (!isDemoPic)
        {
            savePicture();
        }
        else
        {
            Timber.d("DEMO_IMAGE - EVENT_SAVED_IMAGE_TUTORIAL");
        }
        updateVisibility();
        loadPreview();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Counts as granted only when exactly one result arrives and it is a grant; an empty
        // result array counts as denied.
        boolean granted = grantResults.length == 1 && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode)
        {
            case 4401:
                if (granted)
                {
                    continueAfterReadPermission();
                }
                else
                {
                    // While the system still allows a rationale, the request is simply repeated.
                    // Once the user has blocked further prompts, a dialog points to the app
                    // settings instead.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
                    {
                        requestReadPermission();
                    }
                    else
                    {
                        String permissionName = Manifest.permission.READ_EXTERNAL_STORAGE;
                        showPermissionDeniedDialog(permissionName);
                    }
                }
                break;

            case 4402:
                if (granted)
                {
                    continueAfterWritePermission();
                }
                else
                {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        requestWritePermission();
                    }
                    else
                    {
                        String permissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        showPermissionDeniedDialog(permissionName);
                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Static, so it needs only a context. It shows the given string resource for 2000 ms.
     */
    private static void showErrorToast(Context context, final int message)
    {
        final SuperToast toast = SuperActivityToast.create(context, new Style(), 1);
        toast.setText(context.getString(message));
        toast.setDuration(2000);
        toast.setFrame(2);
        toast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("F44336"));
        toast.setAnimations(4);
        toast.show();
    }

    void showPermissionDeniedDialog(String permissionName)
    {
        // Strips the android.permission. prefix so the message names, for example,
        // READ_EXTERNAL_STORAGE.
        permissionName = permissionName.replace("android.permission.", "");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permissions Required");
        builder.setMessage("You have forcefully denied " + permissionName + " permission for this action. Please open settings, go to permissions and allow them.");
        builder.setPositiveButton("Settings", (dialog, which) -> {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                       Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 4404);
        });

        // Not cancelable, so the Settings button, which opens this app's details page under code
        // 4404, is the only way to close the dialog.
        builder.setCancelable(false);
        AlertDialog permDialog = builder.create();
        permDialog.show();
    }
}
