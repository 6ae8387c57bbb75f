/*
 * Settings screen whose list rows are built from matching lists of titles, icons and click
 * callbacks. The item listener reads a callback from each row view's tag and runs it. setupList
 * also creates a PurchaseManager, stores it in the shared FaceEditState and initializes it, and it
 * must run before setupToolbar, which attaches the listener to the list field setupList assigns.
 * Purchase checks report back through the listener methods, which set the shared dirty flag, show
 * a toast and, on success, return purchased=true to the caller when the toast closes; onDestroy
 * releases the manager.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.SuperToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.adapter.SettingListAdapter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.app.onboarding.WelcomeDialog;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.BillingErrors;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.BillingHelper;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.StartupUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.billing.PurchaseManager;

public class SettingActivity
    extends BaseActivity
    implements PurchaseManager.PurchaseListener
{
    WelcomeDialog dialog;
    BillingHelper billingHelper;
    private ListView settingList;

    private String getVersionString()
    {
        // Joins the localized label with fixed values. For example, a label of "Version" gives
        // "Version 1.0.0 (238)".
        String versionString = String.format(Locale.getDefault(),
                                             getString(R.string.version) + " %1$s (%2$s)",
                                             "1.0.0",
                                             Integer.toString(238));

        Timber.d("version: %s", versionString);
        return versionString;
    }

    private void dismissBillingDialog()
    {
        // Callback for the restore-purchase row. It resumes the shared manager created in
        // setupList, which must already be assigned or this call throws a NullPointerException.
        FaceEditState.getInstance().renderer.resume();
    }

    void setupToolbar()
    {
        // Depends on setupList having assigned settingList; called before it, this line would
        // dereference null.
        settingList.setOnItemClickListener((parent, view, position, id) -> {
            Object object = view.getTag();
            Timber.d("view.getTag() %s", object);
            // Only rows whose view tag is a callback react to a tap; a null tag fails the
            // instanceof check.
            if (object instanceof SettingListAdapter.Callback)
            {
                Timber.d("instanceof SettingItemAdapter.OnItemClickListener");
                ((SettingListAdapter.Callback) object).onItemClick();
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A toolbar setup failure is only logged, and the screen stays usable without the up
        // arrow.
        try
        {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
            {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(R.string.settings);
            }
        }
        catch (Exception ex)
        {
            Timber.e(ex);
        }
    }

    void setupList()
    {
        // The three lists are filled in step, so index i of each describes the same row.
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<Drawable> icons = new ArrayList<Drawable>();
        ArrayList<SettingListAdapter.Callback> callbacks = new ArrayList<SettingListAdapter.Callback>();

        titles.add(getString(R.string.restore_purchase));
        icons.add(getDrawable(R.drawable.icon_repeat));
        callbacks.add(this::dismissBillingDialog);

        String beta_flavor = getString(R.string.beta_flavor);
        // The analytics row appears only when the beta_flavor string equals "prod", ignoring case,
        // so the list has three or four rows.
        if ("prod".equalsIgnoreCase(beta_flavor))
        {
            titles.add("Session Analytics");
            icons.add(getDrawable(R.drawable.icon_analytics));
            callbacks.add(this::showAnalytics);
        }

        titles.add(getString(R.string.rate_app));
        icons.add(getDrawable(R.drawable.icon_star));
        callbacks.add(this::rateApp);

        titles.add(getVersionString());
        icons.add(getDrawable(R.drawable.icon_info));
        // The version row is informational and gets a null callback.
        callbacks.add(null);

        SettingListAdapter adapter = new SettingListAdapter(SettingActivity.this, titles, icons, callbacks);

        settingList = (ListView) findViewById(R.id.lv_setting);
        settingList.setAdapter(adapter);

        // Replaces any manager already held in the shared state. This activity serves as both its
        // context and its listener.
        FaceEditState.getInstance().renderer = new PurchaseManager(this, this);
        FaceEditState.getInstance().renderer.init();
    }

    public void rateApp()
    {
        // Tries the market: scheme first and falls back to the store's web page when no app
        // handles that scheme.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try
        {
            startActivity(goToMarket);
        }
        catch (ActivityNotFoundException e)
        {
            Timber.e(e);
            startActivity(new Intent(Intent.ACTION_VIEW,
                                     Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public void showAnalytics()
    {
        StartupUtils.showStartupDialogs(this, true, true);
    }

    @Override
    public void onBillingReady()
    {

    }

    @Override
    public void onBillingError(int error)
    {
        try
        {
            final SuperToast toast = SuperActivityToast.create(this, new Style(), 1);
            // The raw error code is shown in the form BillingErrors.describe produces. Any
            // exception while building the toast is only logged.
            toast.setText(getString(R.string.in_app_billing_error) + " error code: " + BillingErrors.describe(error));
            toast.setDuration(2000);
            toast.setFrame(2);
            toast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("F44336"));
            toast.setAnimations(4);
            toast.show();
        }
        catch (Exception e)
        {
            Timber.e(e);
        }
    }

    @Override
    public void onLicenseInvalid()
    {
        // Marks the shared state dirty. Once the toast is dismissed, its callback returns RESULT_OK with purchased=true
        // and closes this screen.
        FaceEditState.getInstance().isDirty = true;

        try
        {
            final SuperToast toast = SuperActivityToast.create(this, new Style(), 1);
            toast.setText(getString(R.string.premium_message));
            toast.setDuration(2000);
            toast.setFrame(2);
            toast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("4CAF50"));
            toast.setOnDismissListener((view, token) -> {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("purchased", true);
                setResult(RESULT_OK, resultIntent);
                finish();
            });
            toast.setAnimations(4);
            toast.show();
        }
        catch (Exception e)
        {
            Timber.e(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9999 && resultCode == RESULT_OK)
        {
            List<Uri> mResults = com.zhihu.matisse.Matisse.obtainResult(data);
            List<String> mResultsAsPath = com.zhihu.matisse.Matisse.obtainPathResult(data);
            Timber.d("Matisse uriResult: %s", mResults);
            Timber.d("Matisse pathResult: %s", mResultsAsPath);

            Intent intent = new Intent(SettingActivity.this, MainActivity.class);
            intent.putExtra("USED_DEMO_PIC", false);

            // Requires at least one path; unlike SaveActivity, this opens MainActivity without
            // finishing this screen.
            String image = mResultsAsPath.get(0);
            intent.putExtra("URI_PIC_PATH", image);
            Timber.i("Matisse Constants.URI_PIC_PATH, image.getPath()=%s", mResultsAsPath.get(0));
            startActivity(intent);
        }
        else if (requestCode == 32459)
        {
            Timber.d("requestCode PURCHASE_FLOW_REQUEST_CODE: %s", requestCode);
            // After the purchase flow returns, the dialog's system UI flags are copied from this
            // window so both show the same bar state.
            if (dialog != null)
            {
                dialog.getWindow().getDecorView()
                    .setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        setupList();
        setupToolbar();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the manager that setupList created; the reference itself stays in the shared
        // state.
        if (FaceEditState.getInstance().renderer != null)
        {
            FaceEditState.getInstance().renderer.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            // The up arrow finishes the screen, and the item is still passed to the superclass
            // afterwards.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        // Pauses and stops the helper before the superclass pause; onResume only resumes it.
        if (billingHelper != null)
        {
            billingHelper.pause();
            billingHelper.stop();
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (billingHelper != null)
        {
            billingHelper.resume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        Timber.d("onWindowFocusChanged hasFocus %s", hasFocus);
    }

    @Override
    public void onPurchaseChecked(final boolean purchased)
    {
        // The shared flag follows the check result. Only a positive check returns purchased=true
        // when the toast is dismissed.
        FaceEditState.getInstance().isDirty = purchased;

        try
        {
            final SuperToast toast = SuperActivityToast.create(this, new Style(), 1);
            // Text and color both follow the result, so the success toast and the no-purchase
            // toast differ.
            toast.setText(getString(purchased ? R.string.premium_message : R.string.premium_no_purchase));
            toast.setDuration(2000);
            toast.setFrame(2);
            toast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor(purchased ? "4CAF50" : "F44336"));
            toast.setOnDismissListener((view, token) -> {
                if (purchased)
                {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("purchased", true);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });
            toast.setAnimations(4);
            toast.show();
        }
        catch (Exception e)
        {
            Timber.e(e);
        }
    }
}
