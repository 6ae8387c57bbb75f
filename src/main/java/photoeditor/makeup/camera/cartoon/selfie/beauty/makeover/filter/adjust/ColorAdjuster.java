/*
 * Base for adjustments applied as a colour matrix filter on an image view. The constructor starts
 * a pipeline on a subject. setValue lets the subclass turn the slider value into the value field
 * through applyValue and then emits that field. The pipeline skips repeats, builds the filter with
 * createColorFilter and sets it on the image view on the main thread.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.adjust;

import android.annotation.SuppressLint;
import android.graphics.ColorMatrixColorFilter;

import androidx.appcompat.widget.AppCompatImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public abstract class ColorAdjuster {

    protected float value;
    protected AppCompatImageView imageView;
    private PublishSubject<Float> valueSubject;

    ColorAdjuster(AppCompatImageView imageView) {
        this.imageView = imageView;
        subscribe();
    }

    @SuppressLint("CheckResult")
    private void subscribe() {
        valueSubject = PublishSubject.create();
        valueSubject
                .debounce(0, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .switchMap(this::createFilterObservable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((filter) -> {
                    imageView.setColorFilter(filter);
                });
    }

    private Observable<ColorMatrixColorFilter> createFilterObservable(float value) {
        ColorMatrixColorFilter colorFilter = createColorFilter(value);
        return Observable.just(colorFilter);
    }

    /**
     * applyValue must set this.value before it is emitted; the field, not the argument, is what
     * reaches createColorFilter.
     */
    void setValue(float value) {
        applyValue(value);
        valueSubject.onNext(this.value);
    }

    abstract ColorMatrixColorFilter createColorFilter(float value);

    abstract void applyValue(float value);
}
