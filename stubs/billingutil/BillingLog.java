/* Stand-in for the billing library's logging helper; it writes to android.util.Log and reads a purchase answer. */
package billingutil;

import android.os.Bundle;
import android.util.Log;

public final class BillingLog {

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warnWithCause(String tag, String message, Throwable cause) {
        Log.w(tag, message, cause);
    }

    public static int responseCodeOf(Bundle bundle, String tag) {
        return bundle == null ? 6 : bundle.getInt("code", 6);
    }

    public static String debugMessageOf(Bundle bundle, String tag) {
        return bundle == null ? "" : bundle.getString("message", "");
    }
}
