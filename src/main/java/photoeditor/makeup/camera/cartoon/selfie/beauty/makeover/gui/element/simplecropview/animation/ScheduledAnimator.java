package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.simplecropview.animation;

import android.os.SystemClock;
import android.view.animation.Interpolator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScheduledAnimator implements AnimationController {

    /**
     * 1000 / 30 = 33.33, which rounds to 33 ms between frames, or about 30 per second.
     */
    private static final int FRAME_DELAY_MS = Math.round(1000 / 30f);

    private Interpolator interpolator;
    boolean running;
    long startTime;
    long duration;
    ScheduledExecutorService executor;

    public ScheduledAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public void start(long duration) {
        if (duration >= 0) {
            this.duration = duration;
        } else {
            this.duration = 150;
        }

        // onStart runs on the caller's thread, while onUpdate and the timed onEnd run on the
        // executor's thread.
        listener.onStart();

        startTime = SystemClock.uptimeMillis();
        // A new single-thread executor is made for each start, and frameTask shuts it down once
        // the time is up. A run still going is stopped first, so only the new one goes on.
        if (executor != null) executor.shutdown();
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(frameTask, 0, FRAME_DELAY_MS,
                TimeUnit.MILLISECONDS);

    }

    @Override
    public void cancel() {
        executor.shutdown();
        listener.onEnd();
    }

    private AnimationCallback listener = new AnimationCallback() {

        @Override
        public void onStart() {
            // no default implementation
        }

        @Override
        public void onUpdate(float progress) {
            // no default implementation
        }

        @Override
        public void onEnd() {
            // no default implementation
        }
    };

    @Override
    public void setListener(AnimationCallback l) {
        if (l != null) {
            listener = l;
        }
    }

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            long deltaMillis = now - startTime;

            // Past the duration the run ends with no final onUpdate. A 150 ms run gets about five
            // updates (0, 33, 66, 99, 132 ms) first.
            if (deltaMillis > duration) {
                running = false;
                listener.onEnd();
                executor.shutdown();
                return;
            }

            // A zero duration is at its end at once.
            float interpolatedRatio = interpolator.getInterpolation(duration > 0 ? (float) deltaMillis / duration : 1f);
            // Caps progress at 1 for interpolators that overshoot.
            float progressValue = Math.min(interpolatedRatio, 1f);

            listener.onUpdate(progressValue);
        }
    };
}
