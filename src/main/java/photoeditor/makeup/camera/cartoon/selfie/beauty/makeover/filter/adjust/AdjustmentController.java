/*
 * Binds the shared intensity seek bar and a large value label to one image adjustment at a time.
 * setupAdjustment chooses by the item's name, or by editorTool for shadow, highlights and grain.
 * Brightness, contrast and saturation use a ColorAdjuster that sets a colour filter on the image
 * view, and their last values live in static fields until resetValues. Temperature, vignette,
 * shadow, highlights and grain push each seek value through a new static subject into
 * applyGpuFilter. That method renders a GPUImage filter over the holder's bitmap off the main
 * thread and writes each result to the holder and to the image view.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.adjust;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.HistoryControls;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.ImageViewCallbacks;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.AdjustItem;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.VibrationHelper;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ViewAnimator;

import timber.log.Timber;

public class AdjustmentController {

    /**
     * Carries seek values into the GPU pipeline; each GPU branch replaces it before calling
     * applyGpuFilter, so the listener set afterwards feeds the new pipeline.
     */
    private static PublishSubject<Float> gpuValueSubject;
    /**
     * Source and destination for GPU rendering; reassigned on every setupAdjustment call.
     */
    private static BitmapHolder bitmapHolder;

    /**
     * Last values of the colour tools, kept across calls until resetValues. Saturation 100 is
     * neutral because SaturationAdjuster divides by 100, and a ColorMatrix saturation of 1 leaves
     * colours unchanged.
     */
    private static int brightnessValue = 0;
    private static int contrastValue = 0;
    private static int saturationValue = 100;

    public static void setupAdjustment(
            Context context,
            AdjustItem adjustItem,
            ImageViewCallbacks imageViewCallbacks,
            HistoryControls historyControls,
            EditorTool editorTool,
            BitmapHolder holder) {

        bitmapHolder = holder;
        // Requires context to be an Activity whose layout holds canvas_label; the label is hidden
        // here and the seek listener's touch callbacks animate it.
        TextView valueCanvas = ((Activity) context).findViewById(R.id.canvas_label);
        valueCanvas.setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
        valueCanvas.setVisibility(View.INVISIBLE);

        historyControls.showIntensity();
        IndicatorSeekBar seekBar = historyControls.intensitySeekBar;
        seekBar.setVisibility(View.VISIBLE);
        // The previous adjustment's listener must not hear this one's range and start value.
        seekBar.setOnSeekChangeListener(null);

        ColorAdjuster adjuster = null;
        int progress = 0;
        int subtractFrom = 0;

        // imageViewCallbacks must be an AppCompatImageView, or this cast throws.
        AppCompatImageView imageView = (AppCompatImageView) imageViewCallbacks;

        String name = adjustItem.getName();
        // Names are compared with string resources, so the item's name must come from the same
        // resources.
        if (name.equals(context.getString(R.string.brightness))) {
            adjuster = new BrightnessAdjuster(imageView);
            progress = brightnessValue;
            // Below Android O the bar is set to progress + 100 and the listener subtracts 100, so
            // a stored -30 puts the bar at 70, and a reading of 70 becomes -30 again.
            subtractFrom = 100;
            seekBar.setMin(-100);
            seekBar.setMax(100);
        } else if (name.equals(context.getString(R.string.contrast))) {
            adjuster = new ContrastAdjuster(imageView);
            progress = contrastValue;
            subtractFrom = 100;
            seekBar.setMin(-100);
            seekBar.setMax(100);
        } else if (name.equals(context.getString(R.string.saturation))) {
            adjuster = new SaturationAdjuster(imageView);
            progress = saturationValue;
            // 0 to 200 with 100 neutral at the centre, so saturation goes up as well as down. The
            // range starts at 0, so no shift is needed below Android O.
            subtractFrom = 0;
            seekBar.setMin(0);
            seekBar.setMax(200);
        } else if (name.equals(context.getString(R.string.temperature))) {

            // Temperature always starts from 0; its value is not remembered between calls.
            seekBar.setMin(-5500);
            seekBar.setMax(5500);
            seekBar.setProgress(0);
            showValue(context, 0, valueCanvas);

            // Logs the state of the previous subject only.
            if(gpuValueSubject!=null) {
                Timber.d("vignette subject.hasObservers() %s: ", gpuValueSubject.hasObservers());
                Timber.d("vignette subject.hasComplete() %s: ", gpuValueSubject.hasComplete());
            }
            gpuValueSubject = PublishSubject.create();

            applyGpuFilter(context, imageView, editorTool);
            seekBar.setOnSeekChangeListener(createSeekListener((seekBar1, value) -> {
                // The label shows value / 55, so the ends ±5500 read ±100. The subject gets value
                // + 6500, so bar positions -5500, 0 and 5500 become 1000, 6500 and 12000.
                showValue(context, (int)value / 55, valueCanvas);
                gpuValueSubject.onNext((float) value + (12000 - 5500));
            }, valueCanvas));
            return;
        } else if (name.equals(context.getString(R.string.vignette))) {

            // Vignette always restarts at 0; in applyGpuFilter its sign picks the vignette colour
            // and its size sets how far the vignette reaches.
            seekBar.setMin(-50);
            seekBar.setMax(50);
            seekBar.setProgress(0);
            showValue(context, 0, valueCanvas);

            if(gpuValueSubject!=null) {
                Timber.d("vignette subject.hasObservers() %s: ", gpuValueSubject.hasObservers());
                Timber.d("vignette subject.hasComplete() %s: ", gpuValueSubject.hasComplete());
            }
            gpuValueSubject = PublishSubject.create();

            applyGpuFilter(context, imageView, editorTool);
            seekBar.setOnSeekChangeListener(createSeekListener((seekBar1, value) -> {
                showValue(context, (int)value, valueCanvas);
                // Sent unscaled, from -50 to 50.
                gpuValueSubject.onNext((float) (value));
            }, valueCanvas));
            return;
        } else if ( editorTool == EditorTool.SHADOW ||
                    editorTool == EditorTool.HIGHLIGHTS ||
                    editorTool == EditorTool.GRAIN) {

            // Shadow starts at 0 of 100, highlights at 100 of 100 and grain at 255 of 255; none is
            // remembered between calls.
            int min = 0;
            progress = 0;
            int max = 0;

            switch (editorTool) {
                case SHADOW:
                    max = 100;
                    break;
                case HIGHLIGHTS:
                    max = progress = 100;
                    break;
                case GRAIN:
                    max = progress = 255;
                    break;
            }

            seekBar.setMin(min);
            seekBar.setMax(max);
            seekBar.setProgress(progress);
            showValue(context, progress, valueCanvas);

            gpuValueSubject = PublishSubject.create();
            applyGpuFilter(context, imageView, editorTool);

            final int maxVal = max;
            seekBar.setOnSeekChangeListener(createSeekListener((seekBar1, value) -> {
                showValue(context, (int)value, valueCanvas);
                Timber.d("applyOnNext value %s", value);
                // Dividing by the top of the range makes every tool send 0 to 1: grain at 128
                // sends about 0.502, and shadow at 25 sends 0.25.
                gpuValueSubject.onNext((float) value / maxVal);
            }, valueCanvas));
            return;
        }

        // Restores the stored value, so reopening a tool keeps its last setting. The stored value is
        // already shifted, so below Android O the seek bar gets it back unshifted.
        seekBar.setProgress(Build.VERSION.SDK_INT < Build.VERSION_CODES.O ?
                progress + subtractFrom : progress);
        // The label shows the unshifted value on every SDK level.
        showValue(context, progress, valueCanvas);

        ColorAdjuster finalAdjuster = adjuster;
        final int finalSubtractFrom = subtractFrom;
        seekBar.setOnSeekChangeListener(createSeekListener((seekBar1, value) -> {
            // Undoes the below-O shift before the value is used; for example, a raw 150 minus 100
            // gives brightness 50.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                value -= finalSubtractFrom;
            }
            int currentValue = (int) value;
            showValue(context, currentValue, valueCanvas);
            // adjuster is null only when no branch matched; the bar then only updates the label.
            if (finalAdjuster != null) finalAdjuster.setValue((float) value);
            // Stores the value under the tool's name so that the next setup of that tool restores
            // it.
            if (name.equals(context.getString(R.string.brightness))) {
                brightnessValue = currentValue;
            } else if (name.equals(context.getString(R.string.contrast))) {
                contrastValue = currentValue;
            } else if (name.equals(context.getString(R.string.saturation))) {
                saturationValue = currentValue;
            }
        }, valueCanvas));
    }

    /**
     * Restores the neutral defaults; this affects the next setupAdjustment, not an adjuster that
     * is already bound.
     */
    public static void resetValues() {
        brightnessValue = 0;
        contrastValue = 0;
        saturationValue = 100;
    }

    /**
     * Forwards every progress change to the given listener and animates the value label when a
     * touch starts and ends.
     */
    private static com.warkiz.widget.OnSeekChangeListener createSeekListener(SeekListener listener, TextView valueCanvas) {
        return new com.warkiz.widget.OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                listener.onSeekChanged(seekParams.seekBar, seekParams.progress);
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                ViewAnimator.animate(valueCanvas, 12, new AnticipateInterpolator());
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                // Stops any running label animation so that the start animation is not overlapped
                // by the stop one.
                valueCanvas.clearAnimation();
                ViewAnimator.animate(valueCanvas, 11, new OvershootInterpolator());
            }
        };
    }

    private static  void showValue(Context context, int currentValue, TextView valueCanvas){
        valueCanvas.setText(String.valueOf(currentValue));
        // currentValue is an int, so this holds only at exactly 0; reaching neutral cancels any
        // running vibration and starts a short one.
        if (Math.abs(currentValue) <= 0.005) {
            VibrationHelper.cancelVibration();
            VibrationHelper.vibrate(context, 50);
        }
    }

    @SuppressLint("CheckResult")
    private static void applyGpuFilter(Context context, AppCompatImageView imageView, EditorTool editorTool) {

        // Read once at setup, so every value is applied to this same source and not to the last
        // result; moving the bar back undoes the effect instead of stacking it.
        Bitmap current = bitmapHolder.getBitmap();

        // distinctUntilChanged skips repeated values; rendering runs off the main thread, and each
        // bitmap is delivered on the main thread.
        gpuValueSubject
                .debounce(0, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .switchMap(value -> {

                    Timber.d("adjustGPUImageFilter value %s", value);

                    // A new GPUImage is built for each value.
                    GPUImage gpuImage = new GPUImage(context);
                    GPUImageFilter filter = null;
                    Bitmap image = current;

                    if(editorTool == EditorTool.SHADOW){
                        // Shadows take the value and highlights stay at 1.
                        filter = new GPUImageHighlightShadowFilter(value, 1f);

                    } else if(editorTool == EditorTool.HIGHLIGHTS){
                        // Highlights take the value and shadows stay at 0.
                        filter = new GPUImageHighlightShadowFilter(0f, value);

                    } else if(editorTool == EditorTool.TEMPERATURE){
                        // value is the shifted temperature from the seek listener; tint stays at
                        // 0.
                        filter = new GPUImageWhiteBalanceFilter(value, 0f);

                    } else if(editorTool == EditorTool.VIGNETTE){
                        PointF centerPoint = new PointF(.5f, .5f);
                        // At 0 no filter is set and the source comes back unchanged. Positive
                        // values give a black vignette and negative values a white one; the end is
                        // 1 - |value| / 100 with start 0, so 50 ends at 0.5 and -10 at 0.9.
                        if (value != 0)
                            filter = new GPUImageVignetteFilter(
                                    centerPoint,
                                    (value > 0 ? new float[]{0.0f, 0.0f, 0.0f} : new float[]{1.0f, 1.0f, 1.0f}),
                                    0.0f,
                                    1.0f - (Math.abs(value) / 100));

                    } else if(editorTool == EditorTool.GRAIN){
                        Timber.d("GRAIN intensity %s", value);
                        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
                        // The grain texture is decoded again for every value.
                        Bitmap grainTexture = BitmapFactory.decodeResource(context.getResources(), R.drawable.grain_texture);
                        GPUImageTwoInputFilter grainFilter = new GPUImageLookupFilter(value);
                        grainFilter.setBitmap(grainTexture);
                        filterGroup.addFilter(grainFilter);
                        // filter stays null in this branch, so this group is the filter GPUImage
                        // applies.
                        gpuImage.setFilter(filterGroup);

                        // Draws onto a copy of the source, so each value starts from the picture
                        // and the source stays as it was for later values and for Cancel.
                        image = current.copy(current.getConfig(), true);
                        Canvas canvas = new Canvas(image);
                        Paint paint = new Paint();
                        paint.setFilterBitmap(true);
                        // value is 0 to 1 here, so 0.5 draws the texture at alpha 128 before the
                        // lookup runs on the result.
                        paint.setAlpha(Math.round(value * 255));
                        canvas.drawBitmap(grainTexture, 0, 0, paint);
                    }
                    gpuImage.setImage(image);
                    if(filter!=null) gpuImage.setFilter(filter);

                    // Renders synchronously inside switchMap, on the thread the pipeline runs on.
                    return Observable.just(gpuImage.getBitmapWithFilterApplied());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                            // The holder gets each result as well, though this pipeline keeps
                            // reading the source captured above.
                            bitmapHolder.setBitmap(bitmap);
                            imageView.setImageBitmap(bitmap);
                        },
                        error -> {
                            // An error ends this subscription after the toast, so later values for
                            // the same setup are not rendered.
                            Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                            Timber.e(error);
                        });
    }

    /**
     * Supplies the bitmap the GPU filters start from and receives each rendered result.
     */
    public interface BitmapHolder {
        Bitmap getBitmap();
        void setBitmap(Bitmap bitmap);
    }

    /**
     * Receives the seek bar's progress on every change.
     */
    public interface SeekListener {
        void onSeekChanged(IndicatorSeekBar seekBar, double value);
    }
}
