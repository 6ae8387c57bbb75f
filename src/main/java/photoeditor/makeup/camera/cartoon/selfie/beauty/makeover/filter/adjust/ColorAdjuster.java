package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.adjust;

import android.annotation.SuppressLint;
import android.graphics.ColorMatrixColorFilter;

import androidx.appcompat.widget.AppCompatImageView;

import c.b.m.b_2;
import c.b.n.a_2;

import java.util.concurrent.TimeUnit;

/**
 * Subclasses map the raw slider value into this.value through applyValue, and the filter is built
 * from that mapped value.
 */
public abstract class ColorAdjuster {

    protected float value;
    protected AppCompatImageView imageView;
    private a_2<Float> valueSubject;

    ColorAdjuster(AppCompatImageView imageView) {
        this.imageView = imageView;
        subscribe();
    }

    @SuppressLint("CheckResult")
    private void subscribe() {
        valueSubject = a_2.g();
        valueSubject
                .a(0, TimeUnit.MILLISECONDS)
                .a()
                .b(this::createFilterObservable)
                .b(b_2.b())
                .a(c.b.f.b.a_2.a())
                .a((filter) -> {
                    imageView.setColorFilter(filter);
                });
    }

    private c.b.b_2<ColorMatrixColorFilter> createFilterObservable(float value) {
        ColorMatrixColorFilter colorFilter = createColorFilter(value);
        return c.b.b_2.b(colorFilter);
    }

    /**
     * applyValue must run first, because the emitted value is this.value, not the raw argument.
     */
    void setValue(float value) {
        applyValue(value);
        valueSubject.a(this.value);
    }

    abstract ColorMatrixColorFilter createColorFilter(float value);

    abstract void applyValue(float value);
}
