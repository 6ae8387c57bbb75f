/*
 * Builds the home screen and sends every way into the editor to MainActivity. Each demo picture is
 * an ImageView created from the demoImages array, with its drawable id in the tag. onImageClick
 * reads that tag back, or opens the Matisse picker when the view is the gallery button.
 * onActivityResult turns the first picked path into the editor intent. meraAD is package-visible
 * so GalleryClickListener can reach it.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zhihu.matisse.Matisse;

import java.util.List;

import lib.log.Logger;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.Meri_Add_Wali_Class;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.PackageGuard;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.app.onboarding.OnboardingDialog;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.app.onboarding.OnboardingListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.picker.MatisseLauncher;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.AppPrefs;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.RateUsHelper;

/**
 * The launcher and home screen: the demo pictures (R.array.demoImages), the gallery and the
 * settings. A demo picture opens the editor with USED_DEMO_PIC and DEMO_PIC_RES, a picture picked
 * from the gallery (request 9999) with URI_PIC_PATH. Back from a save (USER_SAVED_IMAGE) it offers
 * the rate-us dialog.
 */
public class StartActivity extends TransitionActivity implements OnboardingListener {

    Meri_Add_Wali_Class meraAD;
    private ImageView galleryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        meraAD = new Meri_Add_Wali_Class(this);
        new PackageGuard(this);
        AppPrefs.checkPremiumExpiry(this);

        LinearLayout demoPictures = findViewById(R.id.ll_demo_pictures);
        TypedArray demoImages = getResources().obtainTypedArray(R.array.demoImages);
        for (int i = 0; i < demoImages.length(); i++) {
            ImageView demoPicture = new ImageView(this);
            // A missing entry falls back to R.drawable.noimage; onImageClick later casts the id
            // stored in the tag back to int.
            int resId = demoImages.getResourceId(i, R.drawable.noimage);
            demoPicture.setImageResource(resId);
            demoPicture.setTag(resId);
            demoPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            demoPicture.setPadding(8, 8, 8, 8);
            demoPicture.setOnClickListener(new StartImageClickListener(this, demoPicture));
            // Width 0 with weight 1 gives each demo picture an equal share of the row, however
            // many entries there are.
            demoPictures.addView(demoPicture, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // The TypedArray must be recycled, and every id has already been read in the loop above.
        demoImages.recycle();

        galleryButton = findViewById(R.id.iv_gallery);
        galleryButton.setOnClickListener(new GalleryClickListener(this, galleryButton));
        findViewById(R.id.tv_settings).setOnClickListener(v -> startActivity(new Intent(this, SettingActivity.class)));

        // The footer's arrow blink in the editor also waits for this flag and clears it
        if (savedInstanceState == null && AppPrefs.isFirstEnterApp(this)) {
            // Checking for a null savedInstanceState keeps onboarding from reopening when the
            // activity is recreated.
            new OnboardingDialog(this, this).show();
        }

        if (getIntent().getBooleanExtra("USER_SAVED_IMAGE", false)) {
            // Posted so the dialog opens after onCreate returns. A screen that is already
            // finishing skips it, and an IllegalStateException from showing it is only logged.
            new Handler().post(() -> {
                if (!isFinishing()) {
                    try {
                        RateUsHelper.showRateUsIfNeeded(StartActivity.this, false, null);
                    } catch (IllegalStateException e) {
                        Logger.error(e);
                    }
                }
            });
        }
    }

    public void onImageClick(ImageView imageView, View clicked) {
        // The views are compared by identity: only the gallery button opens the picker. Any other
        // view must be a demo picture with an Integer tag.
        if (imageView == galleryButton) {
            MatisseLauncher.openPicker(this);
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("USED_DEMO_PIC", true);
        intent.putExtra("DEMO_PIC_RES", (int) imageView.getTag());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result for any other request code, is ignored.
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            List<Uri> results = Matisse.obtainResult(data);
            List<String> resultsAsPath = Matisse.obtainPathResult(data);
            Logger.debug("Matisse uriResult: %s, pathResult: %s", results, resultsAsPath);
            // Only the first path is used, and an empty result opens nothing.
            if (resultsAsPath.isEmpty()) {
                return;
            }
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("USED_DEMO_PIC", false);
            intent.putExtra("URI_PIC_PATH", resultsAsPath.get(0));
            startActivity(intent);
        }
    }

    @Override
    public void onFinished() {
        // Finishing and skipping onboarding end the same way: immersive mode is applied again once
        // the dialog is gone.
        applyImmersiveMode();
    }

    @Override
    public void onSkipped() {
        applyImmersiveMode();
    }
}
