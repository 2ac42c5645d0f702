package logging;

import android.util.Log;

/**
 * Reports an error that the caller has already handled.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void logError(Throwable throwable, String message) {
        Log.e("ErrorLogger", message, throwable);
    }
}
