/* Stand-in for Play Core's logger; it writes to android.util.Log. */
package logging;

import android.util.Log;

public class PlayLogger {
    final String tag;

    public PlayLogger(String tag) {
        this.tag = tag;
    }

    public void info(String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public void error(String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }
}
