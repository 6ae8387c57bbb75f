/*
 * Sets up process-wide services once in onCreate and hands them out through static getters. The
 * face detector, the makeup engine and the visibility tracker are static finals built when the
 * class loads, so every caller shares the same objects. getFaceDetector ignores its Context and
 * returns the same engine as getLandmarkDetector. The instance is stored last in onCreate, so
 * getInstance returns null before then.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.selfix.FaceDetectEngine;
import com.selfix.MakeupEngine;

import org.opencv.android.OpenCVLoader;

import timber.log.Timber;

/**
 * The application: plants logging, loads OpenCV and hands out the face and makeup engines.
 */
public class SelfixApp extends Application {

    private static SelfixApp instance;
    private static final VisibilityTracker visibilityTracker = new VisibilityTracker();
    private static final FaceDetectEngine faceDetectEngine = new FaceDetectEngine();
    private static final MakeupEngine engine = new MakeupEngine();

    @Override
    public void onCreate() {
        super.onCreate();
        // Planted before anything else, so Logger calls from the rest of the app are printed from
        // here on.
        Timber.plant(new Timber.DebugTree());
        OpenCVLoader.initDebug();
        registerActivityLifecycleCallbacks(visibilityTracker);
        instance = this;
    }

    public static SelfixApp getInstance() {
        return instance;
    }

    public static VisibilityTracker getVisibilityTracker() {
        return visibilityTracker;
    }

    public static FaceDetectEngine getFaceDetector(Context context) {
        return faceDetectEngine;
    }

    public static FaceDetectEngine getLandmarkDetector() {
        return faceDetectEngine;
    }

    public static MakeupEngine getEngine() {
        return engine;
    }

    public boolean isChangeFaceEnabled() {
        return true;
    }

    public boolean shouldShowHelp() {
        return true;
    }

    /**
     * The app is visible while one of its activities is started.
     */
    public static class VisibilityTracker implements ActivityLifecycleCallbacks {
        /**
         * Count of activities between onActivityStarted and onActivityStopped; it is never reset,
         * so it only stays right while the callbacks are registered.
         */
        private int started;

        public boolean isAppVisible() {
            return started > 0;
        }

        /**
         * After unregistering, the counter keeps its last value and isAppVisible keeps giving the
         * answer it had then.
         */
        public void stop() {
            getInstance().unregisterActivityLifecycleCallbacks(this);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            started++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            started--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
