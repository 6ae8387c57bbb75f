/*
 * Static methods that pass a format string and its arguments, or a throwable, straight to Timber,
 * each at one fixed level. debug, d and log go to debug; verbose and logDetail go to verbose; info
 * and warn keep their own levels; every throwable method goes to error. Nothing is printed until a
 * tree is planted, which SelfixApp.onCreate does first.
 */
package lib.log;

import timber.log.Timber;

/**
 * The app's logging facade over Timber (the code imported it under seven package names, which all point here).
 */
public final class Logger {

    /**
     * Private, so the class is used only through its static methods.
     */
    private Logger() {
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void d(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void verbose(String message, Object... args) {
        Timber.v(message, args);
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void log(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void logDetail(String message, Object... args) {
        Timber.v(message, args);
    }

    public static void error(Throwable t) {
        Timber.e(t);
    }

    public static void error(Throwable t, String message) {
        Timber.e(t, message);
    }

    public static void errorWithMessage(Throwable t, String message) {
        Timber.e(t, message);
    }

    public static void e(Throwable t) {
        Timber.e(t);
    }

    public static void logError(Throwable t) {
        Timber.e(t);
    }

    public static void logException(Throwable t) {
        Timber.e(t);
    }
}
