// Stand-in for the Galnofen SDK (ad, store and messaging service): writes to android.util.Log with the class's simple name as tag.
package galnofen.android.impl.util;

import android.util.Log;

public class Logger {
    /** Ordered from quietest to most verbose, so compareTo(Debug) >= 0 means Debug or more. */
    public enum LogLevel {
        None,
        Error,
        Warning,
        Info,
        Debug,
        Verbose
    }

    private final String tag;

    public Logger(Class<?> type) {
        tag = type.getSimpleName();
    }

    public void d(String message) {
        Log.d(tag, message);
    }

    public void e(String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public void e(Throwable error) {
        Log.e(tag, String.valueOf(error.getMessage()), error);
    }
}
